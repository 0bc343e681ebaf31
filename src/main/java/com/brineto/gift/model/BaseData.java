package com.brineto.gift.model;

import java.io.Serializable;

/** Base of the classes Gson fills from server and push JSON. */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;
}
