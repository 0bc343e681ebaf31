/*
 * A non-generic ArrayList of Child, the type ChildListSerializer converts.
 */
package com.brineto.gift.typeserializers;

import com.brineto.gift.model.Child;

import java.util.ArrayList;

public class ChildList extends ArrayList<Child> {
}
