package com.ralletix.metro;

import com.ralletix.metro.client.HudOverlay;
import com.ralletix.metro.client.StationSpawnTransitionOverlay;
import com.ralletix.metro.client.render.CableAnchorRenderer;
import com.ralletix.metro.client.render.LightCableRenderer;
import com.ralletix.metro.client.render.MetroLogoRenderer;
import com.ralletix.metro.client.render.MetroPidsRenderer;
import com.ralletix.metro.client.render.MetroSignRenderer;
import com.ralletix.metro.client.render.PlatformSafetyMarkerRenderer;
import com.ralletix.metro.client.render.RoleplayTaskPointRenderer;
import com.ralletix.metro.networking.ClientPackets;
import com.ralletix.metro.registry.ModBlockEntities;
import com.ralletix.metro.registry.ModBlocks;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_1921;
import net.minecraft.class_5616;

/**
 * Punto de entrada CLIENTE de MetroMadrid.
 *
 * Inicializa únicamente registros que existen en el JAR del cliente:
 *   - Render layers de bloques con texturas transparentes.
 *   - Block Entity Renderers.
 *   - Handlers de paquetes de red del cliente.
 *   - Overlays del HUD.
 *
 * NUNCA se debe referenciar a esta clase desde código que se ejecute
 * en el servidor dedicado, ya que la JVM del servidor cargaría clases
 * de cliente inexistentes y produciría un ClassNotFoundException.
 */
@Environment(EnvType.CLIENT)
public class MetroMadridClient implements ClientModInitializer {

    /**
     * Reads static fields of ModBlocks and ModBlockEntities, so those must be initialised before
     * this runs. Everything registered here lives only in the client JAR.
     */
    @Override
    public void onInitializeClient() {
        // ── Capas de renderizado ──────────────────────────────────────────
        // Bloques cuyas texturas tienen zonas transparentes.
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.CONTROLLED_DOOR, class_1921.method_23583());
        // The button and logo share one render layer; the door, fare gate, safety marker and task
        // point share the other. A new block must join the group whose layer matches its texture.
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.OPERATOR_BUTTON, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.METRO_MADRID_LOGO, class_1921.method_23581());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.FARE_GATE, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.PLATFORM_SAFETY_MARKER, class_1921.method_23583());
        BlockRenderLayerMap.INSTANCE.putBlock(ModBlocks.ROLEPLAY_TASK_POINT, class_1921.method_23583());

        // ── Block Entity Renderers ────────────────────────────────────────
        class_5616.method_32144(ModBlockEntities.LIGHT_BLOCK_ENTITY,  LightCableRenderer::new);
        // Each block entity type is bound to the renderer class that draws it. A new block entity
        // with custom visuals needs its own line here.
        class_5616.method_32144(ModBlockEntities.CABLE_ANCHOR_BLOCK_ENTITY, CableAnchorRenderer::new);
        class_5616.method_32144(ModBlockEntities.METRO_SIGN_BLOCK_ENTITY, MetroSignRenderer::new);
        class_5616.method_32144(ModBlockEntities.METRO_LOGO_BLOCK_ENTITY, MetroLogoRenderer::new);
        class_5616.method_32144(ModBlockEntities.METRO_PIDS_BLOCK_ENTITY, MetroPidsRenderer::new);
        class_5616.method_32144(ModBlockEntities.PLATFORM_SAFETY_MARKER_BLOCK_ENTITY, PlatformSafetyMarkerRenderer::new);
        class_5616.method_32144(ModBlockEntities.ROLEPLAY_TASK_POINT_BLOCK_ENTITY, RoleplayTaskPointRenderer::new);

        // ── Registro de receptores de paquetes de red en el cliente ───────
        ClientPackets.register();

        // ── HUD Overlay ───────────────────────────────────────────────────
        HudOverlay.register();
        // Both overlays are registered after the packet receivers, in this order.
        StationSpawnTransitionOverlay.register();

        System.out.println("[MetroMadrid] Cliente inicializado.");
    }
}
