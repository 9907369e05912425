// Stand-in for an outside audio helper: the type of PreAct.audioHelper, which nothing uses.
package com.b.a.a;

public class a {
}
