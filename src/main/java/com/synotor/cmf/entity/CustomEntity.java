/*
 * Minecraft entity that hands its behaviour to a WrapperEntity created by reflection and
 * initialised with this entity, wrapping other entities and players through WrapperWorld before
 * passing them on. Each tick runs the base logic, then interpolation toward the target stored by
 * lerpTo, then the wrapper's tick. Rider placement, dismounting, interaction, collision, bounding
 * box and render distance are asked of the wrapper, with superclass behaviour used where it
 * returns null.
 */
package com.synotor.cmf.entity;

import com.synotor.cmf.network.PacketBuffer;
import com.synotor.cmf.util.Vector3d;
import com.synotor.cmf.world.WrapperWorld;
import com.synotor.trafficsim.simulation.vehicles.VehicleType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

@SuppressWarnings("deprecation")
public class CustomEntity extends Entity implements IEntityAdditionalSpawnData {

    // Movement Related Items
    private int lerpSteps;
    /**
     * Interpolation target set by lerpTo and consumed by tickLerp.
     */
    private double lerpX, lerpY, lerpZ, lerpYRot, lerpXRot;

    /**
     * Null after the two-argument constructor alone or after a failed build in the WrapperEntity
     * constructor; the overrides using it do not check, so it must be set before the entity ticks.
     */
    private WrapperEntity wrapperEntity;
    private WrapperWorld wrapperWorld;

    @SuppressWarnings("unchecked")
    public CustomEntity(EntityType<?> entityTypeIn, Level worldIn) {
        super((EntityType<CustomEntity>)entityTypeIn, worldIn);
    }

    /**
     * objectClassValue must name a class with a public constructor taking VehicleType, or a
     * no-argument one when vehicleType is null. On failure the stack trace is printed and an
     * IllegalStateException is thrown.
     */
    public CustomEntity(EntityType<?> entityTypeIn, Level worldIn, String objectClassValue, VehicleType vehicleType) {
        this(entityTypeIn, worldIn);
        try {
            // With a vehicleType the class's VehicleType constructor is used; with null, its
            // no-argument constructor.
            WrapperEntity we = vehicleType != null ? (WrapperEntity) Class.forName(objectClassValue).getConstructor(VehicleType.class).newInstance(vehicleType) : (WrapperEntity) (Class.forName(objectClassValue).newInstance());
            this.wrapperEntity = we;
            // Assigned before init, so getWrapperEntity already returns it during init, while
            // wrapperWorld stays null until init returns.
            we.init(this);                                
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not create wrapper entity " + objectClassValue, e);
        }

        this.wrapperWorld = WrapperWorld.get(worldIn);
    }

    /**
     * Passes a null vehicleType, so the named class needs a public no-argument constructor.
     */
    public CustomEntity(EntityType<?> entityTypeIn, Level worldIn, String objectClassValue) {
       this(entityTypeIn, worldIn, objectClassValue, null);
    }

    public CustomEntity(EntityType<?> entityTypeIn, Level worldIn, WrapperEntity wrapperEntity) {
        this(entityTypeIn, worldIn);
        try {
            // Only the given wrapper's class is used: a fresh no-argument instance is built and
            // the passed object is not kept.
            WrapperEntity we = (WrapperEntity) (Class.forName(wrapperEntity.getClass().getCanonicalName()).newInstance());
            this.wrapperEntity = we;
            we.init(this);                                
        } catch (Exception e) {
            // Here a failure is only printed and construction continues, leaving wrapperEntity
            // null.
            e.printStackTrace();
        }

        this.wrapperWorld = WrapperWorld.get(worldIn);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.tickLerp();

        this.m_20101_();

        // While allowShiftExit() is false, every Player in m_20197_() has m_20260_(false) applied
        // on each tick.
        if (!wrapperEntity.allowShiftExit()) {
            for (Entity entity: this.m_20197_()) {
                if (entity instanceof Player) {
                    entity.m_20260_(false);
                }
            }
        }

        wrapperEntity.tick();
    }

    private void tickLerp() {
        // Example: lerpTo with 3 increments gives three moving ticks, passing 3, 2, then 1 to the
        // wrapper before each decrement; afterwards lerpSteps is 0 and this does nothing.
        if (this.lerpSteps > 0) {
            wrapperEntity.tickLerp(lerpSteps);
            // Element 0 of the result is the new position; element 1 holds the two rotations in
            // its x and y.
            Vector3d[] lerpVec = wrapperEntity.lerp(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_(), this.lerpX, this.lerpY, this.lerpZ, (float)this.lerpYRot, (float)this.lerpXRot, this.lerpSteps);

            --this.lerpSteps;
            m_6034_(lerpVec[0].x, lerpVec[0].y, lerpVec[0].z);
            m_19915_((float)lerpVec[1].x, (float)lerpVec[1].y);
        }
    }

    @OnlyIn(Dist.CLIENT)
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int posRotationIncrements) {
        this.lerpX = x;
        this.lerpY = y;
        this.lerpZ = z;
        this.lerpYRot = yaw;
        this.lerpXRot = pitch;
        this.lerpSteps = posRotationIncrements;
    }

    // Vanilla position interpolation is ignored
    @Override @OnlyIn(Dist.CLIENT)
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int posRotationIncrements, boolean teleport) {
    }

    @Override
    public void m_6043_() {
        wrapperEntity.checkDespawn();
    }

    @Override
    protected void m_8097_() {}

    /**
     * Neither this nor the load override below touches the compound tag, so this class adds
     * nothing to it and reads nothing from it.
     */
    @Override
    protected void m_7380_(CompoundTag compound) {}

    @Override
    protected void m_7378_(CompoundTag compound) {}

    @Override
    public void writeSpawnData(FriendlyByteBuf nettyBuffer) {
        // readSpawnData must read back exactly what is written here, in the same order.
        wrapperEntity.writeSpawnData(new PacketBuffer(nettyBuffer));
    }

    @Override
    public void readSpawnData(FriendlyByteBuf nettyBuffer) {
        wrapperEntity.readSpawnData(new PacketBuffer(nettyBuffer));
    }

    @Override
    public void m_19956_(Entity entityIn, MoveFunction p_184232_2_) {
        // If m_20363_(entityIn) is false the method returns without placing the entity.
        if (!m_20363_(entityIn)) {
            return;
        }

        // Passes the rider's index in m_20197_(), e.g. 1 for the second; a null result keeps the
        // superclass placement, otherwise the rider is moved to the point as returned.
        Vector3d riderVector = wrapperEntity.getRiderPosition(this.wrapperWorld.wrapEntity(entityIn), this.m_20197_().indexOf(entityIn));
        if (riderVector == null) {
            super.m_19956_(entityIn, p_184232_2_);
        } else {
            entityIn.m_6034_(riderVector.x, riderVector.y, riderVector.z);
        }
    }

    @Override
    public Vec3 m_7688_(LivingEntity livingEntity) {
        Vector3d ridePos = this.wrapperEntity.getDismountLocation(this.wrapperWorld.wrapEntity(livingEntity));
        return ridePos != null ? new Vec3(ridePos.x, ridePos.y, ridePos.z) : super.m_7688_(livingEntity);
    }

    @Override
    protected boolean m_7310_(Entity entity) {
        return this.wrapperEntity.canAddPassenger(this.wrapperWorld.wrapEntity(entity));
    }

    @Override
    public InteractionResult m_6096_(Player playerEntity, InteractionHand hand) {
        return this.wrapperEntity.interactRight(this.wrapperWorld.wrapPlayer(playerEntity)).mc();
    }

    @Override
    public InteractionResult m_7111_(Player playerEntity, Vec3 hitVec, InteractionHand hand) {
        return this.wrapperEntity.interactRightAt(this.wrapperWorld.wrapPlayer(playerEntity), new Vector3d(hitVec)).mc();
    }

    @Override
    protected void m_20348_(Entity passenger) {
        super.m_20348_(passenger);
    }

    @Override
    protected void m_20351_(Entity passenger) {
        super.m_20351_(passenger);
        // The wrapper is told only after the superclass has removed the passenger.
        this.wrapperEntity.onPassengerRemoved(this.wrapperWorld.wrapEntity(passenger));
    }

    // Whether the entity can be picked, e.g. like an armor stand
    @Override
    public boolean m_6087_() {
        return wrapperEntity.isPickable();
    }

    @Override
    public boolean m_5829_() {
        return wrapperEntity.canBeCollidedWith();
    }

    @Override
    public boolean m_7337_(Entity entityIn) {
        return wrapperEntity.canCollideWith(this.wrapperWorld.wrapEntity(entityIn));
    }

    @Override
    public boolean m_5825_() {
        return wrapperEntity.fireImmune();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // This Forge packet is what carries the writeSpawnData payload to clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public WrapperEntity getWrapperEntity() {
        return wrapperEntity;
    }

    public void setWrapperEntity(WrapperEntity wrapperEntity) {
        this.wrapperEntity = wrapperEntity;
    }

    @Override
    protected AABB m_20217_(Pose p_20130_) {
        // The pose argument is ignored; the wrapper's box is used for every pose.
        return this.wrapperEntity.getBoundingBox().self();
    }

    public AABB getDefaultBoundingBox() {
        // Calls the superclass version directly with Pose.STANDING, bypassing the wrapper-driven
        // override above.
        return super.m_20217_(Pose.STANDING);
    }

    @Override
    public boolean m_6783_(double distance) {
        Double renderDistance = this.wrapperEntity.getRenderDistance();
        if (renderDistance == null) {
            return super.m_6783_(distance);
        }
        // The distance is compared with the square of the render distance: a render distance of 64
        // accepts distances below 4096.
        return distance < (renderDistance * renderDistance);
    }

}
