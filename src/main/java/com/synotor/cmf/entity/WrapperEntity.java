/*
 * Wraps one Minecraft Entity and forwards position, rotation, movement, passenger, collision and
 * damage calls to it, converting between the library's Vector3d, BlockPos and AxisAlignedBB and
 * Minecraft's own types. The wrapped entity comes from a constructor or from init, and every
 * delegating method dereferences it, so it must be bound before any of them runs. Several methods
 * are hooks that return fixed defaults (null, PASS, true, false or nothing) without touching the
 * entity. The static factories build a CustomEntity from a registered type and return the wrapper
 * it holds as a VehicleEntity. Equality and hashing go by the wrapped entity's id.
 */
package com.synotor.cmf.entity;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.AxisAlignedBB;
import com.synotor.cmf.util.BlockPos;
import com.synotor.cmf.util.MathHelper;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.util.WrapperActionResult;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.entity.VehicleEntity;
import com.synotor.trafficsim.simulation.vehicles.Vehicle;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.phys.Vec3;

/** Wrapped MC entity. The wrapped instance can be set later via WrapperEntity#init().
 */
public class WrapperEntity
{
    /**
     * Builds the entity through the VehicleType overload using vehicle.getType(), then passes the
     * vehicle to setParentAndUpdate before returning it.
     */
    public static VehicleEntity newVehicleInstance(WrapperEntityType entityType, WrapperWorld world, String wrapperEntityClass, Vehicle vehicle)
    {
        VehicleEntity vehicleEntity = newVehicleInstance(entityType, world, wrapperEntityClass, vehicle.getType());
        vehicleEntity.setParentAndUpdate(vehicle);
        return vehicleEntity;
    }

    /**
     * Looks up the registered type by entityType.name and constructs a CustomEntity in the world's
     * Minecraft level, then returns the wrapper that entity holds. The cast throws
     * ClassCastException unless wrapperEntityClass leads to a VehicleEntity wrapper.
     */
    public static VehicleEntity newVehicleInstance(WrapperEntityType entityType, WrapperWorld world, String wrapperEntityClass, VehicleType vehicleType)
    {
        CustomEntity customEntity = new CustomEntity(EntityRegistry.TYPES.get(entityType.name).get(), world.self(), wrapperEntityClass, vehicleType);
        return (VehicleEntity) customEntity.getWrapperEntity();
    }

    /**
     * Null after the no-arg constructor until init binds an entity.
     */
    private Entity instance;

    /**
     * Only the two-argument constructor sets this; the no-arg and one-argument constructors leave
     * it null.
     */
    @Nullable
    private WrapperEntityType wrapperEntityType;

    public WrapperEntity()
    {
        this(null, null);
    }

    public WrapperEntity(Entity entity)
    {
        this(null, entity);
    }

    public WrapperEntity(WrapperEntityType wrapperEntityType, Entity entity)
    {
        this.wrapperEntityType = wrapperEntityType;
        instance = entity;
    }

    /**
     * Rebinds the wrapper, so a wrapper created before its entity can be attached to the
     * CustomEntity built around it. The id, and with it equals and hashCode, change with the new
     * entity.
     */
    public void init(Entity customEntity)
    {
        instance = customEntity;
    }

    public int getId()
    {
        return instance.m_19879_();
    }

    public UUID getUUID()
    {
        return instance.m_20148_();
    }

    public void tick()
    {
    }

    /**
     * Gets the yaw to a position.
     *
     * @param pos the pos
     * @return the yaw to pos
     */
    public float getYawToPos(Vector3d pos)
    {
        Vec3 posMC = new Vec3(pos.x, pos.y, pos.z);
        Vec3 thisPos = instance.m_20182_();

        // Takes atan2 of the x and z offsets from the target to this entity, in degrees. Mth then
        // combines that angle with 180 minus the Mth-processed current yaw. Example: this entity
        // at (0,0,0) and the target at (0,0,10) give atan2(0, -10) = 180 degrees before that step.
        float angleToPos = (float) Math.toDegrees(Math.atan2(thisPos.f_82479_ - posMC.f_82479_, thisPos.f_82481_ - posMC.f_82481_));
        return Mth.m_14118_(angleToPos, -Mth.m_14177_(instance.m_146908_()) + 180F);
    }

    public Vector3d getDismountLocation(WrapperEntity entity)
    {
        return null;
    }

    public Vector3d getRiderPosition(WrapperEntity entity, int index)
    {
        return null;
    }

    public boolean hasAnyPassengers()
    {
        return !instance.m_20197_().isEmpty();
    }

    public boolean canAddPassenger(WrapperEntity entity)
    {
        return true;
    }

    /**
     * The call runs on the argument's entity, with this entity as its parameter, which is the
     * opposite direction to hasPassenger.
     */
    public void addPassenger(WrapperEntity entity)
    {
        entity.self().m_20329_(self());
    }

    public boolean hasPassenger(WrapperEntity entity)
    {
        return instance.m_20363_(entity.self());
    }

    public List<WrapperEntity> getPassengers()
    {
        // Each call builds a new list and wraps every passenger through this entity's world, so
        // editing the list leaves the entity's passengers unchanged.
        List<WrapperEntity> passengers = new ArrayList<>();
        for (Entity passenger : instance.m_20197_())
            passengers.add(getWorld().wrapEntity(passenger));
        return passengers;
    }

    public void turn(double y, double x)
    {
        instance.m_19884_(y, x);
    }

    public void onPassengerRemoved(WrapperEntity entity)
    {
        //must be overrided
    }

    /**
     * Returns PASS without reading the player; interactRightAt does the same whatever the
     * position.
     */
    public WrapperActionResult interactRight(WrapperPlayer player)
    {
        return WrapperActionResult.PASS;
    }

    public WrapperActionResult interactRightAt(WrapperPlayer player, Vector3d pos)
    {
        return WrapperActionResult.PASS;
    }

    public void remove()
    {
        instance.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    public void checkDespawn()
    {
        //must be overrided
    }

    /**
     * Writes the data a client needs when this entity spawns.
     */
    public void writeSpawnData(PacketBuffer buffer)
    {
        //must be overrided
    }

    /**
     * Reads the data written by writeSpawnData().
     */
    public void readSpawnData(PacketBuffer buffer)
    {
        //must be overrided
    }

    /**
     * Constant whatever the wrapped entity is; canBeCollidedWith and fireImmune below are constant
     * too.
     */
    public boolean isPickable()
    {
        return true;
    }

    public boolean canBeCollidedWith()
    {
        return false;
    }

    public boolean canCollideWith(WrapperEntity entity)
    {
        return instance.m_7337_(entity.instance);
    }

    public void eject()
    {
        instance.m_8127_();
    }

    public void teleportTo(double x, double y, double z)
    {
        instance.m_6021_(x, y, z);
    }

    public boolean fireImmune()
    {
        return true;
    }

    public boolean isAlive()
    {
        return instance.m_6084_();
    }

    public void push(WrapperEntity entity)
    {
        instance.m_7334_(entity.self());
    }

    public Vector3d getDeltaMovement()
    {
        return new Vector3d(instance.m_20184_());
    }

    public void setDeltaMovement(Vector3d vec)
    {
        self().m_20334_(vec.x, vec.y, vec.z);
    }

    public float getYHeadRotation()
    {
        return instance.m_6080_();
    }

    public void setYHeadRotation(float rotation)
    {
        instance.m_5616_(rotation);
    }

    public void setYBodyRotation(float rotation)
    {
        instance.m_5618_(rotation);
    }

    public float getXRot()
    {
        return instance.m_146909_();
    }

    public float getYRot()
    {
        return instance.m_146908_();
    }

    public float getXRotOld()
    {
        return instance.f_19860_;
    }

    public void setXRotOld(float xRotOld)
    {
        instance.f_19860_ = xRotOld;
    }

    public float getYRotOld()
    {
        return instance.f_19859_;
    }

    public void setYRotOld(float yRotOld)
    {
        instance.f_19859_ = yRotOld;
    }

    public double getX()
    {
        return instance.m_20185_();
    }

    public double getY()
    {
        return instance.m_20186_();
    }

    public double getZ()
    {
        return instance.m_20189_();
    }

    public void setXRot(float xRot)
    {
        instance.m_146926_(xRot);
    }

    public void setYRot(float yRot)
    {
        instance.m_146922_(yRot);
    }

    public void setPos(double x, double y, double z)
    {
        instance.m_6034_(x, y, z);
    }

    public void setPosAndOldPos(double x, double y, double z)
    {
        instance.m_20343_(x, y, z);
        instance.m_146867_();
    }

    /**
     * Sets both the current and the previous rotation, so no interpolation happens between them.
     * @param xRot
     * @param yRot
     */
    public void setRotAndOldRot(float xRot, float yRot)
    {
        setXRot(xRot);
        setYRot(yRot);
        setXRotOld(xRot);
        setYRotOld(yRot);
    }


    public void moveTo(double x, double y, double z, float yaw, float pitch)
    {
        instance.m_7678_(x, y, z, yaw, pitch);
    }

    public Vector3d getLookAngle()
    {
        return new Vector3d(instance.m_20154_());
    }

    public Vector3d position()
    {
        return new Vector3d(instance.m_20182_());
    }

    public BlockPos blockPosition()
    {
        return new BlockPos(instance.m_20183_());
    }

    public Vector3d getEyePosition()
    {
        return new Vector3d(instance.m_20185_(), instance.m_20188_(), instance.m_20189_());
    }

    public double distanceToSqr(double x, double y, double z)
    {
        return instance.m_20275_(x, y, z);
    }

    public double distanceToSqr(Vector3d vector3d)
    {
        return instance.m_20275_(vector3d.x, vector3d.y, vector3d.z);
    }

    /**
     * Looks up the wrapper world from the entity's current level on every call, so the result
     * follows the entity if its level changes.
     */
    public WrapperWorld getWorld()
    {
        return WrapperWorld.get(instance.m_9236_());
    }

    public WrapperEntity getVehicle()
    {
        return getWorld().wrapEntity(instance.m_20202_());
    }

    public final float getBbHeight()
    {
        return instance.m_20206_();
    }

    public final float getBbWidth()
    {
        return instance.m_20205_();
    }

    public double getXOld()
    {
        return instance.f_19790_;
    }

    public double getYOld()
    {
        return instance.f_19791_;
    }

    public double getZOld()
    {
        return instance.f_19792_;
    }

    public int getTickCount()
    {
        return instance.f_19797_;
    }

    public Entity self()
    {
        return instance;
    }

    /**
     * A CustomEntity reports its default bounding box. Every other entity reports the box from
     * m_20191_.
     */
    public AxisAlignedBB getBoundingBox()
    {
        return instance instanceof CustomEntity ? new AxisAlignedBB(((CustomEntity) instance).getDefaultBoundingBox()) : new AxisAlignedBB(instance.m_20191_());
    }

    @Nullable
    public WrapperEntityType getWrapperEntityType()
    {
        return wrapperEntityType;
    }

    /**
     * The replacements are regular expressions, which is why the dots are escaped. Example:
     * "entity.a.b" becomes "a.b" and then "a:b", because only the first remaining dot turns into a
     * colon.
     */
    public String getEntityTypeRegistryName()
    {
        return instance.m_6095_().toString().replaceFirst("entity\\.", "").replaceFirst("\\.", ":");
    }

    public boolean isItem()
    {
        return instance instanceof ItemEntity;
    }

    public boolean isLivingEntity()
    {
        return instance instanceof LivingEntity;
    }

    public boolean isBoat()
    {
        return instance instanceof Boat;
    }

    /**
     * @return null, if render distance should not be modified
     */
    @Nullable
    public Double getRenderDistance()
    {
        return null;
    }

    public void setInvulnerableTime(int invulnerableTime)
    {
        self().f_19802_ = invulnerableTime;
    }

    public int getInvulnerableTime()
    {
        return self().f_19802_;
    }

    /**
     * Hurts the entity with the world's generic damage source. With ignoreInvulnerableTime the
     * immunity an entity keeps for a while after being hurt is cleared first, so the hit lands
     * even right after another one.
     */
    public void hurt(float damage, boolean ignoreInvulnerableTime)
    {
        // Cleared before the damage call so that the call already sees zero; clearing it
        // afterwards would let the existing immunity stop this hit.
        if (ignoreInvulnerableTime)
            setInvulnerableTime(0);
        instance.m_6469_(instance.m_9236_().m_269111_().m_269264_(), damage);
    }

    public boolean allowShiftExit()
    {
        return true;
    }


    /**
     * Only a CustomEntity takes lerp targets; a request for any other entity type is dropped.
     */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int lerpSteps)
    {
        if (!(instance instanceof CustomEntity))
            return;
        ((CustomEntity) instance).lerpTo(x, y, z, yRot, xRot, lerpSteps);
    }

    /**
     * Moves each value one step of lerpSteps toward its target. Example: x=0, lerpX=10,
     * lerpSteps=5 gives newX=2, and with lerpSteps=1 every value lands exactly on its target.
     */
    public final Vector3d[] lerp(double x, double y, double z, float yRot, float xRot, double lerpX, double lerpY, double lerpZ, float lerpYRot, float lerpXRot, int lerpSteps)
    {
        double newX = x + (lerpX - x) / (double) lerpSteps;
        double newY = y + (lerpY - y) / (double) lerpSteps;
        double newZ = z + (lerpZ - z) / (double) lerpSteps;

        // The yaw difference goes through MathHelper.wrapDegrees before it is divided, while pitch
        // uses the plain difference.
        double yawDiff = MathHelper.wrapDegrees((double) lerpYRot - yRot);
        yRot = (float) (yRot + yawDiff / (double) lerpSteps);
        xRot = (float) (xRot + ((double) lerpXRot - xRot) / (double) lerpSteps);

        // The second vector holds rotations rather than a position: yaw in x, pitch in y, and an
        // unused 0 in z.
        return new Vector3d[]{new Vector3d(newX, newY, newZ), new Vector3d(yRot, xRot, 0.0)};
    }

    public void tickLerp(int lerpSteps)
    {
        //must be overrided
    }

    //Wrappers are equal when they wrap entities with the same id
    @Override
    public boolean equals(Object obj)
    {
        // Any subclass matches on id alone, so a WrapperPlayer and a plain WrapperEntity around
        // the same entity are equal. Both sides need a bound entity, because getId reads it.
        if (obj instanceof WrapperEntity)
            return ((WrapperEntity) obj).getId() == getId();
        else
            return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the id to stay consistent with equals, so a wrapper stored in a hash-based
        // collection can no longer be found once init rebinds it.
        return getId();
    }
}
