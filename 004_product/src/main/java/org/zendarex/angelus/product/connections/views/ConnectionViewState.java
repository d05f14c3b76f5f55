/*
 * Holds a name and a raw HashMap registry as mutable state; each getter returns null until its
 * setter runs.
 */
package org.zendarex.angelus.product.connections.views;

import java.util.HashMap;

public class ConnectionViewState
{

    private String name = null;

    private HashMap registry = null;


    public void setName(String name)
    {
        this.name = name;
    }


    public String getName()
    {
        return this.name;
    }


    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show through
     * getRegistry.
     */
    public void setRegistry(HashMap registry)
    {
        this.registry = registry;
    }


    public HashMap getRegistry()
    {
        return this.registry;
    }

}
