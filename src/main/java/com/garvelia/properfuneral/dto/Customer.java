/*
 * Holds one payment's form input as eleven public strings, with the card number split into four
 * groups and the expiry month and year kept apart.
 */
package com.garvelia.properfuneral.dto;

/** What PayActivity gathers from its form for one payment. */
public class Customer {

    /**
     * PayActivityTest expects dealerId to hold the dealer code and name joined by one backslash,
     * as in A1\Kim, and mInstallmentVal to hold a two-digit code such as 03 or 95.
     */
    public String dealerId, userName, card1, card2, card3, card4, mon, year;
    public String mInstallmentName, mInstallmentVal, memo;

    /**
     * Stores each argument as given, in field order, with no checks, so null or empty values pass
     * through unchanged.
     */
    public Customer(String dealerId, String userName, String card1, String card2, String card3, String card4,
                    String mon, String year, String mInstallmentName, String mInstallmentVal, String memo) {
        this.dealerId = dealerId;
        this.userName = userName;
        this.card1 = card1;
        this.card2 = card2;
        this.card3 = card3;
        this.card4 = card4;
        this.mon = mon;
        this.year = year;
        this.mInstallmentName = mInstallmentName;
        this.mInstallmentVal = mInstallmentVal;
        this.memo = memo;
    }
}
