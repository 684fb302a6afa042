/*
 * Holds one entry: DictAdapter filters on word, loads image with Ion and shows chi and eng.
 */
package hk.alrodex.fcjonlineandroid.model;

public class Dict {
    public String word;
    public String image;
    public String chi;
    public String eng;

    public Dict(String word, String image, String chi, String eng) {
        this.word = word;
        this.image = image;
        this.chi = chi;
        this.eng = eng;
    }
}
