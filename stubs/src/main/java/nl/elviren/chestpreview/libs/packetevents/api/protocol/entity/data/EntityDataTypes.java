/*
 * Types carry only a name; PacketEvents' types also hold protocol ids and serializers.
 */
package nl.elviren.chestpreview.libs.packetevents.api.protocol.entity.data;

import nl.elviren.chestpreview.libs.packetevents.api.protocol.item.ItemStack;
import nl.elviren.chestpreview.libs.packetevents.api.util.Quaternion4f;
import nl.elviren.chestpreview.libs.packetevents.api.util.Vector3f;

/**
 * Stand-in for PacketEvents (relocated): the metadata types the plug-in sends.
 */
public final class EntityDataTypes {
    public static final EntityDataType<Byte> BYTE = new EntityDataType<>("byte");
    public static final EntityDataType<Boolean> BOOLEAN = new EntityDataType<>("boolean");
    public static final EntityDataType<Vector3f> VECTOR3F = new EntityDataType<>("vector3f");
    public static final EntityDataType<Quaternion4f> QUATERNION = new EntityDataType<>("quaternion");
    public static final EntityDataType<ItemStack> ITEMSTACK = new EntityDataType<>("itemstack");

    private EntityDataTypes() {
    }
}
