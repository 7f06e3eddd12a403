/*
 * Lets an implementer be handed a BaseHandlerFragment through setSelectedFragment.
 */
package com.daldavan.pekinghandline.interfaces;

import com.daldavan.pekinghandline.ui.fragment.BaseHandlerFragment;

public interface BaseHandlerInterface {
    void setSelectedFragment(BaseHandlerFragment selectedFragment);
}
