// Stand-in for okhttpfinal's download callback (not served): a() start, a(progress, total),
// b() failure, c() done; each called on the main thread.
package cn.finalteam.okhttpfinal;

public abstract class b {
	public void a() {
	}

	public void a(int progress, long total) {
	}

	public void b() {
	}

	public void c() {
	}
}
