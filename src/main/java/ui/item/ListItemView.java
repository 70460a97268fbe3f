/*
 * Subclass of Glide's CenterCrop transformation with no behaviour of its own.
 */
package ui.item;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class ListItemView extends CenterCrop {
}
