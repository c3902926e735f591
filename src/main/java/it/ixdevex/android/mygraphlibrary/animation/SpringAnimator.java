/*
 * Animates one float toward a target as a damped spring with unit mass, advanced by step calls
 * with timestamps in milliseconds.
 */
package it.ixdevex.android.mygraphlibrary.animation;

public class SpringAnimator {

	private float current;
	private float target;
	private float velocity;

	private float stiffness;
	private float damping;

	private long lastTime;

	public SpringAnimator(float stiffness, float dampingRatio) {
		this.stiffness = stiffness;
		// A ratio of zero or less falls back to damping 1; otherwise stiffness 100 with ratio 0.5
		// gives 2*0.5*10 = 10.
		if (dampingRatio <= 0) {
			this.damping = 1;
		} else {
			this.damping = (float) (2 * dampingRatio * Math.sqrt(stiffness));
		}
	}

	public void setCurrent(float value, long time) {
		this.current = value;
		this.lastTime = time;
	}

	public void setTarget(float value, long time) {
		this.target = value;
		this.lastTime = time;
	}

	public void step(long time) {

		// Elapsed time is capped at 50 ms, so a 200 ms gap integrates as 0.05 s.
		float dt = Math.min(time - lastTime, 50) / 1000.0f; // secondi, cap

		float displacement = current - target;
		float springForce = -stiffness * displacement;
		float dampingForce = -damping * velocity;

		float acceleration = springForce + dampingForce;

		velocity += acceleration * dt;
		// Position uses the velocity just updated, not the old one.
		current  += velocity * dt;

		lastTime = time;
	}

	public boolean isFinished() {
		// Finished once both the speed and the distance to the target, on either side, are
		// below 0.01.
		return Math.abs(velocity) < 0.01f && Math.abs(target - current) < 0.01f;
	}

	public float getCurrent() {
		return current;
	}

	public float getTarget() {
		return target;
	}

}
