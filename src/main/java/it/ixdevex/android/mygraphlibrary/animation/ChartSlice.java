package it.ixdevex.android.mygraphlibrary.animation;

import android.graphics.Path;
import android.graphics.Region;

/**
 * Holds one pie slice: an animated value driven by a spring, plus its label, colour, and the Path
 * and Region used for drawing and hit testing.
 */
public class ChartSlice {

    private String label;
    private int color = 0xFF000000;

    /**
     * current is stepped toward target by step(); both are set only through setCurrent and
     * setTarget, which also reset the time base.
     */
    private float current;      // valore attuale (grado animato)
    private float target;       // valore target

    private float velocity;     // velocità spring

    private float stiffness;    // rigidità spring
    private float damping;      // smorzamento spring

    private long lastTime;

    private Path path;
    private Region region;


    /**
     * The multiplier scales critical damping: 1 gives no overshoot, and less than 1 lets the slice
     * oscillate. With stiffness 400 and multiplier 1 the damping is 40.
     */
    public ChartSlice(float stiffness, float dampingMultiplier) {
        this.stiffness = stiffness;

        this.damping = (float) (2 * dampingMultiplier * Math.sqrt(stiffness));
    }

    /**
     * Resetting lastTime here means the next step() measures dt from this call, not from an older
     * frame.
     */
    public void setCurrent(float value, long time) {
        this.current = value;
        this.lastTime = time;
    }

    public void setTarget(float value, long time) {
        this.target = value;
        this.lastTime = time;
    }

    public void step(long time) {

        // dt in secondi
        // protezione contro delta troppo grandi
        float dt = Math.min(time - lastTime, 50) / 1000f; // secondi, cap


        float displacement = current - target;

        // forza della spring
        float springForce = -stiffness * displacement;

        // forza di smorzamento
        float dampingForce = -damping * velocity;

        // accelerazione totale
        float acceleration = springForce + dampingForce;

        // aggiorna velocità
        velocity += acceleration * dt;

        // aggiorna valore
        current += velocity * dt;

        lastTime = time;
    }

    /**
     * Callers can keep stepping while this returns true: while the speed or the distance to the
     * target, on either side, is at least 0.01.
     */
    public boolean isMoving() {
        return Math.abs(velocity) >= 0.01f || Math.abs(target - current) >= 0.01f;
    }


    public float getCurrent() {
        return current;
    }

    public float getTarget() {
        return target;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }



    public void setPath(Path path) {
        this.path = path;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
