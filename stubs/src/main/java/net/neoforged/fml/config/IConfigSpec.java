// Stand-in for FML 4's net.neoforged.fml.config.IConfigSpec: what the host's loader needs to load a config file.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    boolean isCorrect(UnmodifiableCommentedConfig config);

    void correct(CommentedConfig config);

    void acceptConfig(@Nullable ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();

        void save();
    }
}
