/*
 * Holds the life index block that XWeatherEntity reads from its "MeteorologyIndex" key: a dressing
 * index with two description texts, and a sport index with its description and reason. Gson fills
 * the private fields by the annotated keys, and a key that is absent leaves its field null.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XLifeIndex implements Serializable {
    @SerializedName("DressingIndex")
    private String dressingIndex;

    @SerializedName("DressingDesc0")
    private String dressingDesc0;

    @SerializedName("DressingDesc1")
    private String dressingDesc1;

    @SerializedName("SportIndex")
    private String sportIndex;

    /**
     * Gson uses the annotated key, so the capitalised field name has no effect on parsing.
     */
    @SerializedName("SportDesc")
    private String SportDesc;

    @SerializedName("SportReason")
    private String SportReason;

    public String getDressingDesc0() {
        return dressingDesc0;
    }

    public String getDressingDesc1() {
        return dressingDesc1;
    }

    public String getDressingIndex() {
        return dressingIndex;
    }

    public String getSportDesc() {
        return SportDesc;
    }

    public String getSportIndex() {
        return sportIndex;
    }

    public String getSportReason() {
        return SportReason;
    }
}
