package it.ixdevex.timcheckapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Classe {@code Parcelable} che contiene un tipo intero e quattro stringhe.
 */
public class ParcelableInfo implements Parcelable {
    /**
     * Both interface methods delegate to the two helpers below, so parcel reading always goes
     * through the protected constructor.
     */
    public static final Creator<ParcelableInfo> CREATOR = new Creator() {
        public ParcelableInfo createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        public ParcelableInfo[] newArray(int size) {
            return createArray(size);
        }

        public ParcelableInfo readFromParcel(Parcel parcel) {
            return new ParcelableInfo(parcel);
        }

        public ParcelableInfo[] createArray(int size) {
            return new ParcelableInfo[size];
        }
    };
    /**
     * Etichetta.
     */
    String label;
    int type;
    /**
     * Chiave.
     */
    String key;
    /**
     * Valore.
     */
    String value;
    String extra;

    /**
     * An empty instance has null strings and type 0; writeString accepts null and reads it back as
     * null.
     */
    public ParcelableInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, key, value, extra, label. Changing
     * one side without the other shifts every string into the wrong field.
     */
    protected ParcelableInfo(Parcel parcel) {
        this.type = parcel.readInt();
        this.key = parcel.readString();
        this.value = parcel.readString();
        this.extra = parcel.readString();
        this.label = parcel.readString();
    }

    /**
     * Metodo che restituisce l'etichetta.
     *
     * @return l'etichetta
     */
    public String getLabel() {
        return label;
    }

    /**
     * Metodo che imposta l'etichetta.
     *
     * @param label l'etichetta
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Metodo che restituisce il tipo.
     *
     * @return una costante intera rappresentante il tipo
     */
    public int getType() {
        return type;
    }

    /**
     * Metodo che imposta il tipo.
     *
     * @param type una costante intera rappresentante il tipo
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Metodo che restituisce la chiave.
     *
     * @return la chiave
     */
    public String getKey() {
        return key;
    }

    /**
     * Metodo che imposta la chiave.
     *
     * @param key la chiave
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Metodo che restituisce il valore.
     *
     * @return il valore
     */
    public String getValue() {
        return value;
    }

    /**
     * Metodo che imposta il valore.
     *
     * @param value il valore
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * No file descriptors are written, so 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Label is written last even though it is declared first; keep this order in step with the
     * Parcel constructor. Flags are ignored.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.type);
        parcel.writeString(this.key);
        parcel.writeString(this.value);
        parcel.writeString(this.extra);
        parcel.writeString(this.label);
    }
}
