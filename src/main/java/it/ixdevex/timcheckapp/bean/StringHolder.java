package it.ixdevex.timcheckapp.bean;

/**
 * Classe generica per contenere una stringa.
 */
public class StringHolder {
    /**
     * Null until setText is called; getText returns null before that.
     */
    private String text;

    /**
     * Metodo che restituisce il contenuto della stringa.
     *
     * @return La stringa richiesta
     */
    public String getText() {
        return text;
    }

    /**
     * Metodo che imposta il contenuto della stringa.
     */
    public void setText(String text) {
        this.text = text;
    }
}
