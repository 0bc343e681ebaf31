/*
 * A non-generic ArrayList of Scene, the type SceneListSerializer converts.
 */
package com.brineto.gift.typeserializers;

import com.brineto.gift.model.Scene;

import java.util.ArrayList;

public class SceneList extends ArrayList<Scene> {
}
