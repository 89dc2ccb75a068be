// Stand-in for Google Play Billing's Purchase: one paid in-app product and its purchase token.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * Made from separate fields by package code, not parsed from purchase JSON and a signature as the
 * library's public constructor is.
 */
public class Purchase {
    private final String packageName;
    private final ArrayList<String> skus = new ArrayList<>();
    private final String purchaseToken;
    private final int purchaseState;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String packageName, String sku, String purchaseToken, int purchaseState,
             String obfuscatedAccountId, String obfuscatedProfileId) {
        this.packageName = packageName;
        this.skus.add(sku);
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public String getPackageName() {
        return packageName;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + skus.get(0) + ", token=" + purchaseToken + ", state=" + purchaseState + "}";
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }
}
