// Stand-in for Minecraft 1.21.1's net.minecraft.client.Screenshot: writes a blank PNG the size of the render target into <gameDir>/screenshots.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;

public class Screenshot {
    public static void grab(File gameDirectory, @Nullable String screenshotName, RenderTarget buffer,
                            Consumer<Component> messageConsumer) {
        File dir = new File(gameDirectory, "screenshots");
        // An existing file of the same name is overwritten here, whereas the game adds a numeric
        // suffix to keep each screenshot.
        String name = screenshotName != null ? screenshotName
                : String.format("%tY-%<tm-%<td_%<tH.%<tM.%<tS.png", System.currentTimeMillis());
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            BufferedImage image = new BufferedImage(Math.max(1, buffer.width), Math.max(1, buffer.height),
                    BufferedImage.TYPE_INT_ARGB);
            ImageIO.write(image, "png", file);
            messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (IOException e) {
            messageConsumer.accept(Component.translatable("screenshot.failure", e.getMessage()));
        }
    }
}
