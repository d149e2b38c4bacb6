// Stands in for the game server: the type of a component that a store holds.
package com.hypixel.hytale.component;

public record ComponentType<ECS_TYPE, T>(Class<T> type) {
}
