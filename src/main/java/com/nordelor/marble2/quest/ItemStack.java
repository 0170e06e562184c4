/*
 * Named item count whose quantity is set through the OptionListener setValue; toString joins name,
 * "x" and quantity, as in "Potionx3".
 */
package com.nordelor.marble2.quest;

import com.nordelor.marble2.option.OptionListener;

public class ItemStack implements OptionListener{
public int index;
public String name;
private int quantity;

public int getQuantity() {
	return quantity;
}
@Override
public void setValue(int value) {
	this.quantity = value;
}
@Override
public String toString(){
	return name+"x"+quantity;
}
}
