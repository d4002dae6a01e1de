/*
 * Only reshapes the list the superclass returns, so every other part of asset access stays as
 * Robolectric has it.
 */
package host;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix: Robolectric 4.18.1 lists every file below an asset folder, nested ones too, where
 * Android lists only the folder's own entries (files and sub-folders). This keeps those.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {
  @Implementation
  protected static String[] nativeList(long ptr, String path) throws IOException {
    String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
    if (all == null) {
      return null;
    }
    Set<String> entries = new LinkedHashSet<>();
    for (String name : all) {
      // Cuts each name at its first slash, so 'a/b.png' and 'a/c.png' both become 'a' while
      // 'd.png' stays as it is; the LinkedHashSet then drops the repeats and keeps first-seen
      // order.
      entries.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
    }
    return entries.toArray(new String[0]);
  }
}
