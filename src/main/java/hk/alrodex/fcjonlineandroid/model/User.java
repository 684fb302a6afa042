/*
 * Holds account details of one user, set once through the constructor and read through getters;
 * getProfileImage returns the stored profile photo URL.
 */
package hk.alrodex.fcjonlineandroid.model;

public class User {
    private String email, name, profilePhotoURL, accountType, expiredDate;
    /**
     * accountType comes first here, unlike the field order, so callers must match this argument
     * order.
     */
    public User(String accountType, String email, String name, String profilePhotoURL, String expiredDate) {
        this.accountType = accountType;
        this.email = email;
        this.name = name;
        this.profilePhotoURL = profilePhotoURL;
        this.expiredDate = expiredDate;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getProfileImage() {
        return profilePhotoURL;
    }

    public String getExpiredDate() {
        return expiredDate;
    }
}
