/*
 * Order data passed to pay; the tests expect _4399ChannelInterfaceImpl to accept 300 but refuse
 * 250 and 50, so whole hundreds only.
 */
package com.belrevex.open.fastaccess.channel;

public class PayParams {
    /**
     * In units of 1/100.
     */
    private int amount;
    private String itemName;

    public int getAmount() {
        return amount;
    }
    public void setAmount(int amount) {
        this.amount = amount;
    }
    public String getItemName() {
        return itemName;
    }
    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
