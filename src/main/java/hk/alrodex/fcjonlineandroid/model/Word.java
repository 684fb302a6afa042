/*
 * Holds one practice word as Practice.getWordList builds it from the JSON reply, with three image
 * variants, its code and codeEN strings, and a display order.
 */
package hk.alrodex.fcjonlineandroid.model;

public class Word {
    private String id, name, image, imageQuick, imageBlack, code, codeEN;
    private int order;
    public Word(String id, String name, int order, String image, String imageQuick, String imageBlack, String code, String codeEN) {
        this.id = id;
        this.name = name;
        this.order = order;
        this.image = image;
        this.imageQuick = imageQuick;
        this.imageBlack = imageBlack;
        this.code = code;
        this.codeEN = codeEN;
    }

    public String getID() {
        return id;
    }

    public String getCodeEN() {
        return codeEN;
    }

    public String getCode(boolean abbr) {
        // Abbreviated form keeps only the first and last code characters
        if (abbr && code.length() > 1) {
            // Example: code "abcd" gives "ad"; the leading "" forces string joining, since adding
            // two chars would give an int sum. A one-character code, or abbr false, is returned
            // unchanged.
            return this.code.charAt(0) + "" + this.code.charAt(this.code.length() - 1);
        }
        return this.code;
    }

    public String getImageBlack() {
        return imageBlack;
    }

    public String getImageQuick() {
        return imageQuick;
    }

    public String getImage() {
        return image;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }
}
