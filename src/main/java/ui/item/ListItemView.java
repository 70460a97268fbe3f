package ui.item;

import b.a.a.k.l.c.i;

/**
 * Adds no members; it only gives the superclass a name in this package.
 */
public class ListItemView extends i {
}
