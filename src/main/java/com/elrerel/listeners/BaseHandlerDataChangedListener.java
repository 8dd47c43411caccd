package com.elrerel.listeners;

import com.elrerel.defaultClasses.BaseObject;

import java.util.List;

/**
 * Krijgt een gesorteerde kopie van de objecten van een handler als die zijn veranderd.
 */
public interface BaseHandlerDataChangedListener {
    /**
     * Changes to the list stay in this copy and never reach the handler.
     */
    void objectArrayHasChanged(List<BaseObject> objects);
}
