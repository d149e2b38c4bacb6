// Stands in for the game server: a store of components, handed on whole as its one chunk.
package com.hypixel.hytale.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class Store<ECS_TYPE> {

    public final List<Object> components = new CopyOnWriteArrayList<>();

    public int size() {
        return components.size();
    }

    // Null where the component at that index is of another type.
    public <T> T getComponent(int index, ComponentType<ECS_TYPE, T> type) {
        Object c = components.get(index);
        return type.type().isInstance(c) ? type.type().cast(c) : null;
    }

    public void forEachChunk(ComponentType<ECS_TYPE, ?> type, BiConsumer<Store<ECS_TYPE>, Store<ECS_TYPE>> action) {
        action.accept(this, this);
    }
}
