/*
 * Defers a layout change. When a() runs, the five stored ints are passed unchanged to the
 * controller's setLayout, in the same order the constructor takes them.
 */
package app.dispatch;

public final class ControllerAction implements q0.a_2 {

	public final VideoPlayer controller;
	public final int startA;
	public final int startB;
	public final int endA;
	public final int endB;
	public final int step;

	public ControllerAction(VideoPlayer controller, int startA, int startB, int endA, int endB, int step) {
		this.controller = controller;
		this.startA = startA;
		this.startB = startB;
		this.endA = endA;
		this.endB = endB;
		this.step = step;
	}

	@Override
	public final Object a() {
		this.controller.setLayout(this.startA, this.startB, this.endA, this.endB, this.step);
		return d0.g_2.a;
	}
}
