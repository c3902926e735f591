package it.ixdevex.android.mygraphlibrary.animation;

public  class SpringMotion {

    private float current;
    private float target;

    private float velocity;

    private long lastTime;

    private float stiffness;
    private float damping;

    /**
     * For a unit mass, damping is 2*dampingRatio*sqrt(stiffness). Unlike SpringAnimator, there
     * is no fallback when the ratio is zero or less.
     */
    public SpringMotion(float stiffness, float dampingRatio) {
        this.stiffness = stiffness;
        this.damping = (float) (2f * dampingRatio * Math.sqrt(stiffness));
    }

    public void setCurrent(float value, long time) {
        this.current = value;
        this.lastTime = time;
    }

    public void setTarget(float value, long time) {
        this.target = value;
        this.lastTime = time;
    }

    public void step(long now) {

        // The same 50 ms cap on dt as the other spring classes, which keeps a stalled frame from
        // overshooting.
        float dt = Math.min(now - lastTime, 50) / 1000f; // secondi, cap

        float displacement = current - target;

        float springForce = -stiffness * displacement;
        float dampingForce = -damping * velocity;

        float acceleration = springForce + dampingForce;

        velocity += acceleration * dt;
        current += velocity * dt;

        lastTime = now;
    }

    /**
     * Moving while the speed is at least 0.01 or the value is at least 0.01 away from the target,
     * on either side.
     */
    public boolean isMoving() {

        return
                Math.abs(velocity) >= 0.01f ||
                        Math.abs(target - current) >= 0.01f;
    }

    public float getCurrent() {
        return current;
    }

    public float getTarget() {
        return target;
    }



}
