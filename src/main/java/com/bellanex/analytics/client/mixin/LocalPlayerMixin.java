/*
 * Client-only mixin into class_746 that hands the player to DeathRecorder at two points: at the
 * start of method_6108, only while field_6213 is 0, and at the end of every method_5773 call.
 */
package com.bellanex.analytics.client.mixin;

import com.bellanex.analytics.client.analytics.DeathRecorder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class) // LocalPlayer
public class LocalPlayerMixin {
    @Inject(method = "method_6108", at = @At("HEAD")) // death tick
    private void onTickDeath(CallbackInfo ci) {
        // The double cast is needed because the mixin class is unrelated to class_746 at compile
        // time; at runtime this code runs inside a class_746 instance.
        class_746 player = (class_746) (Object) this;
        if (player.field_6213 == 0) { // deathTime
            DeathRecorder.recordDeath(player);
        }
    }

    @Inject(method = "method_5773", at = @At("TAIL")) // tick
    private void onTick(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;
        DeathRecorder.tick(player);
    }
}
