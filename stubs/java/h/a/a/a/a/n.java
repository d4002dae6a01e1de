package h.a.a.a.a;

/** Stand-in for a GPUImage filter (see h_2 and a_2). */
public class n extends h_2 {
}
