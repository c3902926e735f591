package it.ixdevex.timcheckapp.bean;

import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * Contenitore per un {@code Drawable} e un riferimento debole.
 */
public class DrawableHolder {
    /**
     * Drawable contenuto.
     */
    private Drawable drawable;
    /**
     * Riferimento debole associato.
     */
    private WeakReference weakRef;

    /**
     * Metodo che restituisce il drawable.
     *
     * @return il riferimento al drawable
     */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Metodo che imposta il drawable.
     *
     * @param drawable il riferimento al drawable
     */
    public void setDrawable(Drawable drawable) {
        // Holds a strong reference, so the drawable stays alive as long as this holder does,
        // whatever the weak reference holds.
        this.drawable = drawable;
    }

    /**
     * Metodo che restituisce il riferimento debole.
     *
     * @return il riferimento debole
     */
    public WeakReference getReference() {
        // The reference is raw-typed, so callers must cast what get() returns; get() gives null
        // once the referent is collected.
        return weakRef;
    }

    /**
     * Metodo che imposta il riferimento debole.
     *
     * @param weakRef il riferimento debole
     */
    public void setReference(WeakReference weakRef) {
        this.weakRef = weakRef;
    }
}
