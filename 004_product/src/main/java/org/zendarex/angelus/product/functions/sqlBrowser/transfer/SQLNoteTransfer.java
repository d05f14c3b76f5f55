/*
 * Moves workspace resources through drag and drop as bytes. javaToNative writes a count followed
 * by a type code and full path for each resource. nativeToJava reads the same layout back into
 * handles looked up from the workspace root. getInstance exposes one shared instance. The type
 * name includes the load time and the instance hash, so the registered format name differs from
 * one run to the next.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.transfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.zendarex.angelus.product.functions.sqlBrowser.base.SQLBrowserHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

public class SQLNoteTransfer extends ByteArrayTransfer 
{
    /**
     * Upper bound on the count read in nativeToJava; a larger count is logged and the read returns
     * null instead of allocating the array.
     */
    private static final int MAX_RESOURCE_COUNT = 1000000;
    
    private static final SQLNoteTransfer INSTANCE = new SQLNoteTransfer();

    /**
     * Static fields initialize in textual order, so INSTANCE must stay above this line; otherwise
     * it would still be null here and class initialization would fail.
     */
    private static final String TYPE_NAME = "sqlnote-transfer-format:"+System.currentTimeMillis()+":"+INSTANCE.hashCode();

    /**
     * Registered once when the class loads; getTypeIds pairs this id with TYPE_NAME.
     */
    private static final int typeId = registerType(TYPE_NAME);

    private IWorkspace workspace = ResourcesPlugin.getWorkspace();

    private SQLNoteTransfer() 
    {
        super();
    }

    public static SQLNoteTransfer getInstance() 
    {
        return INSTANCE;
    }

    protected int[] getTypeIds() 
    {
        return new int[] { typeId };
    }

    protected String[] getTypeNames() 
    {
        return new String[] { TYPE_NAME };
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData) 
    {
        // Any other object is ignored, and transferData is left unfilled.
        if (!(object instanceof IResource[]))
            return;

        IResource[] resources = (IResource[]) object;
        
        IResource[] newResources = null; 
        List<IResource> l = new ArrayList<IResource>();
        for (int i = 0; i < resources.length; i++) 
        {
            // Both branches add the resource in its original order; SQL notes also have
            // getSQLNoteResultFile called on them first.
            if ( SQLBrowserHelper.isSQLNote(resources[i]) )
            {
                SQLBrowserHelper.getSQLNoteResultFile((IFile)resources[i]);
                l.add(resources[i]);
            }
            else
            {
                l.add(resources[i]);
            }
        }
        newResources = l.toArray(new IResource[0]);

        try 
        {
            // Write the number of resources
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(out);
            // For example, two files are written as the int 2, then an int type and a path for the
            // first file, then the same for the second; nativeToJava must read them in this order.
            dataOut.writeInt(newResources.length);

            // Write each resources
            for (int i = 0; i < newResources.length; i++) 
            {
                writeResource(dataOut, newResources[i]);
            }
            dataOut.close();
            out.close();

            // The superclass converts the finished bytes to the native format; if an IOException
            // occurs, nothing is handed on.
            super.javaToNative(out.toByteArray(), transferData);
        } 
        catch (IOException e) 
        {
            // Unable to write the byte array
        }
    }

    private void writeResource(DataOutputStream dataOut, IResource resource) throws IOException 
    {
        dataOut.writeInt(resource.getType());
        // writeUTF throws UTFDataFormatException for a path over 65535 encoded bytes, and
        // javaToNative's catch absorbs it.
        dataOut.writeUTF(resource.getFullPath().toString());
    }

    @Override
    protected Object nativeToJava(TransferData transferData) 
    {
        byte[] bytes = (byte[]) super.nativeToJava(transferData);
        // Returns null when no data of this type is available.
        if (bytes == null)
            return null;

        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(bytes));

        try 
        {
            // Read the number of resources to transfer
            int numResources = dataIn.readInt();

            // don't allow an unreasonable number of resources
            if (numResources > MAX_RESOURCE_COUNT) 
            {
                IDEWorkbenchPlugin.log("Transfer aborted, too many resources: " + numResources,
                        new IllegalArgumentException("Maximum limit of resources to transfer is: " + MAX_RESOURCE_COUNT));
                return null;
            }
            
            // Allocate the resources
            IResource[] resArray = new IResource[numResources];
            // A truncated stream makes readResource throw EOFException, which the catch below
            // turns into null.
            for (int i = 0; i < numResources; i++) 
            {
                IResource resource = readResource(dataIn);
                resArray[i] = resource;
            }
            return resArray;
        } 
        catch (IOException e) 
        {
            // Problem occurred during read
            return null;
        }
    }

    private IResource readResource(DataInputStream dataIn) throws IOException 
    {
        int type = dataIn.readInt();
        String name = dataIn.readUTF();
        switch (type) 
        {
            case IResource.FILE:
                // These lookups return handles whether or not the resource exists, so callers may
                // still need to check existence.
                return workspace.getRoot().getFile(new Path(name));
            case IResource.FOLDER:
                return workspace.getRoot().getFolder(new Path(name));
            case IResource.PROJECT:
                return workspace.getRoot().getProject(name);
            default:
                // This exception is not an IOException, so it passes through nativeToJava's catch
                // to the caller.
                throw new IllegalArgumentException("Unknown resource type in ResourceTransfer.readResource");
        }
    }
}
