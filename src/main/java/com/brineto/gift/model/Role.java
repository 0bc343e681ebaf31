package com.brineto.gift.model;

import com.brineto.gift.typeserializers.ChildList;
import com.brineto.gift.typeserializers.SceneList;

/** A quick-pick role: either with children to choose from, or with scenes directly. */
public class Role {
    public long roleId;
    public String roleName;
    public ChildList child;
    public SceneList scene;
}
