/*
 * Client-only mixin that, once each class_418 constructor has finished, passes the screen's title
 * text to DeathRecorder.completePendingDeath.
 */
package com.bellanex.analytics.client.mixin;

import com.bellanex.analytics.client.analytics.DeathRecorder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_418;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_418.class) // DeathScreen
public class DeathScreenMixin {
    /**
     * TAIL runs the hook after the constructor body has finished; the hardcore flag is received
     * but not used.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(class_2561 title, boolean hardcore, CallbackInfo ci) {
        DeathRecorder.completePendingDeath(title);
    }
}
