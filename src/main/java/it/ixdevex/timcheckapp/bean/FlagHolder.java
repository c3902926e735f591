package it.ixdevex.timcheckapp.bean;

/**
 * Contenitore di un valore intero e di due flag.
 */
public class FlagHolder {
    /**
     * Valore intero.
     */
    private int count;
    /**
     * Valore di visibilità.
     */
    private boolean visible;
    /**
     * Valore di abilitazione.
     */
    private boolean enabled;

    /**
     * Metodo che restituisce il valore di abilitazione.
     *
     * @return il valore di abilitazione
     */
    public boolean isEnabled() {
        // All fields start at Java defaults until set: count 0, visible and enabled false.
        return enabled;
    }

    /**
     * Metodo che imposta il valore di abilitazione.
     *
     * @param enabled il valore di abilitazione
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Metodo che restituisce il valore di visibilità.
     *
     * @return il valore di visibilità
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Metodo che imposta il valore di visibilità.
     *
     * @param visible il valore di visibilità
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Metodo che restituisce il valore intero.
     *
     * @return il valore intero
     */
    public int getCount() {
        return count;
    }

    /**
     * Metodo che imposta il valore intero.
     *
     * @param count il valore intero
     */
    public void setCount(int count) {
        // No bound is enforced; negative counts are accepted.
        this.count = count;
    }
}
