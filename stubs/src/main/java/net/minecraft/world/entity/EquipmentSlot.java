// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.EquipmentSlot): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

/** Equipment slots. */
public enum EquipmentSlot {
    MAINHAND(Type.HAND), OFFHAND(Type.HAND), FEET(Type.ARMOR), LEGS(Type.ARMOR), CHEST(Type.ARMOR), HEAD(Type.ARMOR);

    private final Type type;

    EquipmentSlot(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        HAND, ARMOR
    }
}
