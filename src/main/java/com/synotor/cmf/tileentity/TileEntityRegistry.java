/*
 * Keeps one Forge deferred register of block entity types per mod id, plus a name-to-type map that
 * CustomTileEntity reads in its constructor. register queues a type whose factory creates a
 * CustomTileEntity around the given template wrapper and is valid for the given block. It then
 * records the registry handle under the wrapper's name.
 */
package com.synotor.cmf.tileentity;

import com.synotor.cmf.CommonModFoundation;
import com.synotor.cmf.block.WrapperBlock;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TileEntityRegistry
{
	public static Map<String, DeferredRegister<BlockEntityType<?>>> TILE_ENTITIES = new HashMap<String, DeferredRegister<BlockEntityType<?>>>();
	/**
	 * Keyed by wrapper name alone across all mods, so a second registration with the same name
	 * replaces the earlier entry here.
	 */
	public static Map<String, Supplier<? extends BlockEntityType<?extends BlockEntity>>> TYPES = new HashMap<String, Supplier<? extends BlockEntityType<? extends BlockEntity>>>();

	public static <T extends WrapperTileEntity> T register(CommonModFoundation.Mod mod, T wrapperTileEntity, WrapperBlock wrapperBlock)
	{
		DeferredRegister<BlockEntityType<?>> tileEntities = get(mod);
		RegistryObject<BlockEntityType<? extends BlockEntity>> registryObject = tileEntities.register(wrapperTileEntity.getName(), () -> BlockEntityType.Builder.m_155273_((pos, blockState) -> new CustomTileEntity(wrapperTileEntity, pos, blockState), wrapperBlock.self()).m_58966_(null));
		TileEntityRegistry.TYPES.put(wrapperTileEntity.getName(), registryObject);
		return wrapperTileEntity;
	}

	public static DeferredRegister<BlockEntityType<?>> get(CommonModFoundation.Mod mod)
	{
		// Created on the first request for a mod id and reused after that.
		DeferredRegister<BlockEntityType<?>> tileEntities = TILE_ENTITIES.get(mod.getModId());
		if (tileEntities == null)
		{
			tileEntities = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, mod.getModId());
			TILE_ENTITIES.put(mod.getModId(), tileEntities);
		}
		return tileEntities;
	}
}
