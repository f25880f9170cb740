// Stand-in for Minecraft 1.20.1 (net.minecraft.world.entity.Entity): not the real thing. A plain re-creation of the members the project calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Something in a level with a position. Ids come from one counter (unique per run); the client's copy of a server
 * entity is given the server's id and UUID.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private Level level;
    protected final RandomSource random = RandomSource.create();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** xo */
    public double f_19790_;
    /** yo */
    public double f_19791_;
    /** zo */
    public double f_19792_;
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime */
    public int f_19802_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    protected float eyeHeight;
    private boolean shiftKeyDown;
    private boolean sprinting;
    public boolean noPhysics;
    protected int boardingCooldown;

    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Entity vehicle;
    @Nullable
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = Mth.createInsecureUUID(random);
        this.dimensions = type.getDimensions();
        // The game asks an overridable standing-eye-height method for the pose and recomputes it
        // when dimensions refresh. This stub fixes eye height at 0.85 of the type's height unless
        // a subclass writes the field.
        this.eyeHeight = dimensions.height * 0.85F;
        this.m_6034_(0.0D, 0.0D, 0.0D);
        this.m_8097_();
    }

    // ---- identity ----

    /** getId() */
    public int m_19879_() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** getUUID() */
    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType() */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getName() */
    public Component m_7755_() {
        // The game returns the custom name when one is set. This stub has no custom names and
        // always gives the type's translatable name.
        return Component.m_237115_(type.getDescriptionId());
    }

    /** level() */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    // ---- overridable hooks ----

    /** defineSynchedData() */
    protected abstract void m_8097_();

    /** readAdditionalSaveData(CompoundTag) */
    protected abstract void m_7378_(CompoundTag tag);

    /** addAdditionalSaveData(CompoundTag) */
    protected abstract void m_7380_(CompoundTag tag);

    /** getAddEntityPacket() */
    public abstract Packet<ClientGamePacketListener> m_5654_();

    /** tick() */
    public void m_8119_() {
        baseTick();
    }

    /**
     * The game's baseTick also copies the current rotation into the previous-rotation fields and
     * handles portals, fluids, fire and falling below the world. This one only does the three
     * checks below.
     */
    public void baseTick() {
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (boardingCooldown > 0) --boardingCooldown;
        if (f_19802_ > 0) --f_19802_;
    }

    /** rideTick: a passenger's tick, then its vehicle places it */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        m_8119_();
        if (vehicle != null) vehicle.positionRider(this);
    }

    /** lerpTo(x, y, z, yRot, xRot, steps, teleport): an entity is moved straight there */
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_19915_(yRot, xRot);
    }

    /** checkDespawn(): entities do not despawn by default */
    public void m_6043_() {
    }

    /** checkInsideBlocks(): the stand-in's blocks have no entity-inside effects */
    protected void m_20101_() {
    }

    // ---- position and rotation ----

    /** getX() */
    public final double m_20185_() { return position.f_82479_; }
    /** getY() */
    public final double m_20186_() { return position.f_82480_; }
    /** getZ() */
    public final double m_20189_() { return position.f_82481_; }

    /** getEyeY() */
    public final double m_20188_() {
        return position.f_82480_ + eyeHeight;
    }

    /** position() */
    public final Vec3 m_20182_() {
        return position;
    }

    /** blockPosition() */
    public BlockPos m_20183_() {
        return blockPosition;
    }

    /** setPos(x, y, z): moves the entity and its box */
    public void m_6034_(double x, double y, double z) {
        m_20343_(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    /** setPosRaw(x, y, z) */
    public final void m_20343_(double x, double y, double z) {
        // The game also tells the level's entity callback about the move so that section tracking
        // follows it. This stub only updates its own fields.
        if (position.f_82479_ != x || position.f_82480_ != y || position.f_82481_ != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    /** setOldPosAndRot() */
    public void m_146867_() {
        f_19790_ = position.f_82479_;
        f_19791_ = position.f_82480_;
        f_19792_ = position.f_82481_;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_20343_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        m_146867_();
        setBoundingBox(makeBoundingBox());
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        // In the game this does nothing unless the level is a server level, and passengers of
        // passengers are moved too. Here it moves on any level and places only direct passengers,
        // through setPos.
        m_7678_(x, y, z, yRot, xRot);
        for (Entity p : new ArrayList<>(passengers)) positionRider(p);
    }

    /** getYRot() */
    public float m_146908_() { return yRot; }
    /** getXRot() */
    public float m_146909_() { return xRot; }

    /** setYRot(float) */
    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    /** setXRot(float) */
    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    /** setRot(yRot, xRot) */
    protected void m_19915_(float yRot, float xRot) {
        m_146922_(yRot % 360.0F);
        m_146926_(xRot % 360.0F);
    }

    /** turn(yRot delta, xRot delta), mouse-style */
    public void m_19884_(double dyRot, double dxRot) {
        float f = (float) dxRot * 0.15F;
        float f1 = (float) dyRot * 0.15F;
        m_146926_(m_146909_() + f);
        m_146922_(m_146908_() + f1);
        m_146926_(Mth.m_14036_(m_146909_(), -90.0F, 90.0F));
        f_19860_ += f;
        f_19859_ += f1;
        f_19860_ = Mth.m_14036_(f_19860_, -90.0F, 90.0F);
    }

    /** getYHeadRot(): entities without a head give 0 */
    public float m_6080_() {
        return 0.0F;
    }

    /** setYHeadRot(float): entities without a head ignore it */
    public void m_5616_(float rot) {
    }

    /** setYBodyRot(float): entities without a body rotation ignore it */
    public void m_5618_(float rot) {
    }

    public Direction getDirection() {
        return Direction.fromYRot(m_146908_());
    }

    /** getLookAngle() */
    public Vec3 m_20154_() {
        float f = m_146909_() * ((float) Math.PI / 180F);
        float f1 = -m_146908_() * ((float) Math.PI / 180F);
        float f2 = Mth.cos(f1);
        float f3 = Mth.sin(f1);
        float f4 = Mth.cos(f);
        float f5 = Mth.sin(f);
        return new Vec3(f3 * f4, -f5, f2 * f4);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        double dx = m_20185_() - x;
        double dy = m_20186_() - y;
        double dz = m_20189_() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----

    /** getDeltaMovement() */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    public boolean isPushable() {
        return false;
    }

    /** push(Entity): the two push each other apart (as the game does) */
    public void m_7334_(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.m_20185_() - m_20185_();
        double dz = other.m_20189_() - m_20189_();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        // The game compares against 0.01F and scales by 0.05F, both floats widened to double, so
        // its pushes can differ from these in the last digits.
        if (d >= 0.01D) {
            d = Math.sqrt(d);
            dx /= d;
            dz /= d;
            double f = 1.0D / d;
            if (f > 1.0D) f = 1.0D;
            dx *= f * 0.05D;
            dz *= f * 0.05D;
            if (!isVehicle() && isPushable()) push(-dx, 0.0D, -dz);
            if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0D, dz);
        }
    }

    // ---- box ----

    /** getBoundingBox() */
    public final AABB m_20191_() {
        return bb;
    }

    public final void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected AABB makeBoundingBox() {
        return dimensions.makeBoundingBox(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** getBoundingBoxForPose(Pose) */
    protected AABB m_20217_(Pose pose) {
        EntityDimensions d = getDimensions(pose);
        float f = d.width / 2.0F;
        return new AABB(m_20185_() - f, m_20186_(), m_20189_() - f, m_20185_() + f, m_20186_() + d.height, m_20189_() + f);
    }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    /** getBbWidth() */
    public float m_20205_() {
        return dimensions.width;
    }

    /** getBbHeight() */
    public float m_20206_() {
        return dimensions.height;
    }

    /** shouldRenderAtSqrDistance(double) */
    public boolean m_6783_(double distanceSqr) {
        double d = m_20191_().getSize();
        if (Double.isNaN(d)) d = 1.0D;
        // The game also multiplies by the client's entity view scale setting. Here the range is
        // fixed at 64 box sizes.
        d *= 64.0D;
        return distanceSqr < d * d;
    }

    // ---- riding ----

    /** getPassengers() */
    public List<Entity> m_20197_() {
        return Collections.unmodifiableList(new ArrayList<>(passengers));
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    /** getVehicle() */
    @Nullable
    public Entity m_20202_() {
        return vehicle;
    }

    /** hasPassenger(Entity) */
    public boolean m_20363_(Entity e) {
        return passengers.contains(e);
    }

    public boolean isPassengerOfSameVehicle(Entity e) {
        return getRootVehicle() == e.getRootVehicle();
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /** startRiding(Entity) */
    public boolean m_20329_(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) return false;
        for (Entity e = vehicle; e.vehicle != null; e = e.vehicle) {
            if (e.vehicle == this) return false;
        }
        if (!force && (!canRide(vehicle) || !vehicle.m_7310_(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        this.vehicle.m_20348_(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) {
        return !m_6144_() && boardingCooldown <= 0;
    }

    /** canAddPassenger(Entity) */
    protected boolean m_7310_(Entity passenger) {
        return passengers.isEmpty();
    }

    /** addPassenger(Entity) */
    protected void m_20348_(Entity passenger) {
        if (passenger.m_20202_() != this) throw new IllegalStateException("Passengers are added by their own startRiding");
        if (!level.f_46443_ && passenger instanceof Player && !(getFirstPassenger() instanceof Player)) {
            passengers.add(0, passenger);
        } else {
            passengers.add(passenger);
        }
    }

    /** removePassenger(Entity) */
    protected void m_20351_(Entity passenger) {
        if (passenger.m_20202_() == this) throw new IllegalStateException("Passengers are removed by their own stopRiding");
        passengers.remove(passenger);
        passenger.boardingCooldown = 60;
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity e = vehicle;
            vehicle = null;
            e.m_20351_(this);
        }
    }

    public void stopRiding() {
        removeVehicle();
    }

    /** stopRiding(): the one the project calls under this name (WrapperEntity.eject) */
    public void m_8127_() {
        stopRiding();
    }

    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; --i) passengers.get(i).stopRiding();
    }

    public final void positionRider(Entity passenger) {
        m_19956_(passenger, Entity::m_6034_);
    }

    /** positionRider(Entity, MoveFunction): on top of the vehicle by default */
    protected void m_19956_(Entity passenger, MoveFunction move) {
        if (m_20363_(passenger)) {
            double y = m_20186_() + getPassengersRidingOffset() + passenger.getMyRidingOffset();
            move.accept(passenger, m_20185_(), y, m_20189_());
        }
    }

    public double getPassengersRidingOffset() {
        return dimensions.height * 0.75D;
    }

    public double getMyRidingOffset() {
        return 0.0D;
    }

    /** getDismountLocationForPassenger(LivingEntity): on top of the vehicle's box */
    public Vec3 m_7688_(LivingEntity passenger) {
        return new Vec3(m_20185_(), m_20191_().f_82292_, m_20189_());
    }

    public void dismountTo(double x, double y, double z) {
        m_6021_(x, y, z);
    }

    // ---- interaction ----

    /** interact(Player, InteractionHand) */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** interactAt(Player, Vec3, InteractionHand) */
    public InteractionResult m_7111_(Player player, Vec3 hit, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** isPickable() */
    public boolean m_6087_() {
        return false;
    }

    /** canBeCollidedWith() */
    public boolean m_5829_() {
        return false;
    }

    /** canCollideWith(Entity) */
    public boolean m_7337_(Entity other) {
        return other.m_5829_() && !isPassengerOfSameVehicle(other);
    }

    /** fireImmune() */
    public boolean m_5825_() {
        return type.fireImmune();
    }

    // ---- state ----

    /** isAlive() */
    public boolean m_6084_() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    /** remove(RemovalReason): dismounts, then the level drops the entity */
    public void m_142687_(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** hurt(DamageSource, float): a plain entity takes no damage and says so with false; living ones override this */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    protected void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
        level.removeEntity(this, reason);
    }

    /** getSoundSource() */
    public SoundSource m_5720_() {
        return SoundSource.NEUTRAL;
    }

    /** isSprinting() */
    public boolean m_20142_() {
        // Nothing in this stub sets the field, so it stays false. The game reads it from a synced
        // entity flag that setSprinting changes.
        return sprinting;
    }

    /** isShiftKeyDown() */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown(boolean) */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return false;
    }

    protected int getPermissionLevel() {
        return 0;
    }

    /** hasPermissions(int) */
    public boolean m_20310_(int level) {
        return getPermissionLevel() >= level;
    }

    /** sendSystemMessage(Component): entities that are not players ignore messages */
    public void m_213846_(Component message) {
    }

    // ---- saving ----

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // The game also saves motion, fall distance, fire, air, on-ground state and several other
        // fields. This stub writes only position, rotation and UUID before the subclass data.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(m_20185_()));
        pos.add(DoubleTag.valueOf(m_20186_()));
        pos.add(DoubleTag.valueOf(m_20189_()));
        tag.m_128365_("Pos", pos);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(yRot));
        rot.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rot);
        tag.putUUID("UUID", uuid);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag rot = tag.m_128437_("Rotation", 5);
        // The game reads missing entries as 0, clamps coordinates to the world limits, rejects
        // non-finite values and restores motion. This stub moves only when Pos has exactly three
        // entries and does none of that.
        if (pos.size() == 3) {
            m_7678_(((DoubleTag) pos.get(0)).getAsDouble(), ((DoubleTag) pos.get(1)).getAsDouble(), ((DoubleTag) pos.get(2)).getAsDouble(),
                    rot.size() == 2 ? ((FloatTag) rot.get(0)).getAsFloat() : 0.0F, rot.size() == 2 ? ((FloatTag) rot.get(1)).getAsFloat() : 0.0F);
        }
        if (tag.m_128441_("UUID")) uuid = tag.getUUID("UUID");
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s #%d %s at %.2f %.2f %.2f in %s", getClass().getSimpleName(), id, m_7755_().getString(),
                m_20185_(), m_20186_(), m_20189_(), level);
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        /**
         * The game exposes this flag through shouldSave(). This stub stores it with no getter.
         */
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
