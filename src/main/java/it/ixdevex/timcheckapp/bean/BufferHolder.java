package it.ixdevex.timcheckapp.bean;

/**
 * Contenitore di due buffer di testo e di due valori interi.
 */
public class BufferHolder {
    /**
     * Primo buffer di testo.
     */
    private StringBuffer buffer;
    /**
     * Secondo buffer di testo.
     */
    private StringBuffer label;
    /**
     * Posizione.
     */
    private int position;
    /**
     * Lunghezza.
     */
    private int length;

    /**
     * Metodo che restituisce il primo buffer di testo.
     *
     * @return il primo buffer di testo
     */
    public StringBuffer getBuffer() {
        // Returns the held instance, so appends made by the caller change the content stored here.
        return buffer;
    }

    /**
     * Metodo che imposta il primo buffer di testo.
     *
     * @param buffer il primo buffer di testo
     */
    public void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Metodo che restituisce il secondo buffer di testo.
     *
     * @return il secondo buffer di testo
     */
    public StringBuffer getLabel() {
        return label;
    }

    /**
     * Metodo che imposta il secondo buffer di testo.
     *
     * @param label il secondo buffer di testo
     */
    public void setLabel(StringBuffer label) {
        // Stores the caller's buffer; the same instance may be shared with other code.
        this.label = label;
    }

    /**
     * Metodo che restituisce la posizione.
     *
     * @return la posizione
     */
    public int getPosition() {
        return position;
    }

    /**
     * Metodo che imposta la posizione.
     *
     * @param position la posizione
     */
    public void setPosition(int position) {
        // No range check: any int, including negative values, is accepted.
        this.position = position;
    }

    /**
     * Metodo che restituisce la lunghezza.
     *
     * @return la lunghezza
     */
    public int getLength() {
        return length;
    }

    /**
     * Metodo che imposta la lunghezza.
     */
    public void setLength(int length) {
        // Not tied to either buffer's length; nothing here keeps the two consistent.
        this.length = length;
    }
}
