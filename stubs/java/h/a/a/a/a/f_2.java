package h.a.a.a.a;

/** Stand-in for a GPUImage two-input blend filter (see q and a_2). */
public class f_2 extends q {
}
