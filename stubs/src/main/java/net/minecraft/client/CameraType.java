// Stand-in for Minecraft 1.20.1 (net.minecraft.client.CameraType); not the real game class.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    THIRD_PERSON_BACK,
    THIRD_PERSON_FRONT;
}
