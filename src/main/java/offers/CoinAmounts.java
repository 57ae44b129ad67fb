/*
 * Holds the hints and fish each hint package grants as {hints, fish} arrays and maps a product id
 * to its array. The package1Coins to package4Coins fields are set to the very same arrays as
 * gamePackage1 to gamePackage4, so the two names give one set of values.
 */
package offers;

/**
 * Hints and fish (coins) granted by each hint package: [0] hints, [1] fish. gamePackage is the
 * "com.fel.all.gamepackage" product, gamePackage1..4 "com.fel.all.gamepackage1".."4" (the hint
 * shop names the same arrays package1Coins..package4Coins); freeHintCoins the price in coins of one
 * hint and one fish in the free (coin) shop. Read from the remote config by ConfigLoader.
 */
public class CoinAmounts {
    public int[] gamePackage;
    public int[] gamePackage1;
    public int[] gamePackage2;
    public int[] gamePackage3;
    public int[] gamePackage4;
    public int[] package1Coins;
    public int[] package2Coins;
    public int[] package3Coins;
    public int[] package4Coins;
    public int[] freeHintCoins;

    public CoinAmounts(int[] gamePackage, int[] gamePackage1, int[] gamePackage2, int[] gamePackage3,
                       int[] gamePackage4, int[] freeHintCoins) {
        this.gamePackage = gamePackage;
        this.gamePackage1 = gamePackage1;
        this.gamePackage2 = gamePackage2;
        this.gamePackage3 = gamePackage3;
        this.gamePackage4 = gamePackage4;
        // Aliases, not copies: changing an element through either name changes it under the other.
        // Reassigning one of these fields later ends the link for that pair.
        this.package1Coins = gamePackage1;
        this.package2Coins = gamePackage2;
        this.package3Coins = gamePackage3;
        this.package4Coins = gamePackage4;
        this.freeHintCoins = freeHintCoins;
    }

    /** The hints and fish of a hint package product, or null for another product. */
    public int[] forProduct(String productId) {
        // Returns early for null, because a switch on a null String would throw a
        // NullPointerException.
        if (productId == null) return null;
        switch (productId) {
            case "com.fel.all.gamepackage": return gamePackage;
            case "com.fel.all.gamepackage1": return gamePackage1;
            case "com.fel.all.gamepackage2": return gamePackage2;
            case "com.fel.all.gamepackage3": return gamePackage3;
            case "com.fel.all.gamepackage4": return gamePackage4;
            // Any other id, including one that differs only in case, gives null, so callers must
            // check the result before reading [0] or [1].
            default: return null;
        }
    }
}
