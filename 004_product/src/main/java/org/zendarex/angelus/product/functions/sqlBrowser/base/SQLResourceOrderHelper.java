package org.zendarex.angelus.product.functions.sqlBrowser.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.zendarex.angelus.product.Activator;
import org.zendarex.base.interfaces.IExported;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * SQL Resource Order Helper.
 * 
 */
public class SQLResourceOrderHelper implements IExported {

	// projects order key in dialog settings
	private static final String KEY_PROJECT_ORDER = "KEY_PROJECT_ORDER";

	// order file name
	private static final String ORDER_INFO_FILE_SUFFIX = ".orderinfo";

	/**
	 * Get order of projects.
	 * @return order of projects
	 */
	public static List<String> getProjectOrder() {

		// Never returns null: the list is empty when there are no settings or no stored order. It
		// is a copy, so changes are kept only through setProjectOrder.
		List<String> list = new ArrayList<String>(0);
		String prjNames[] = null;

		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		if (settings != null) {

			prjNames = settings.getArray(KEY_PROJECT_ORDER);
			if (prjNames != null) {
				list.addAll(Arrays.asList(prjNames));
			}
		}

		return list;
	}

	/**
	 * Sets order of projects.
	 * @param list list
	 */
	public static void setProjectOrder(List<String> list) {

		// A null list is ignored and the stored order stays; an empty list stores an empty order.
		if (list != null) {
			IDialogSettings settings = Activator.getDefault().getDialogSettings();
			if (settings != null)
				settings.put(KEY_PROJECT_ORDER, list.toArray(new String[0]));
		}
	}

	/**
	 * Get order of members for a container.
	 *
	 * @param container container
	 * @return order list
	 */
	public static List<String> getContainerOrder(IContainer container) {

		// Stays null for a null or missing container, or when both reading and rebuilding fail.
		List<String> list = null;
		try {
			if (container != null && container.exists()) {

				IFile file = container.getFile(new Path(".wksp/.orderinfo"));
				if (file != null && file.exists()) {
					ObjectInputStream ois = null;
					try {
						// Any read failure, including a class rejected by the filtering stream or
						// a stored object that is not a List, leaves the list null so it is
						// rebuilt below.
						ois = createOrderInputStream(new FileInputStream(file.getLocation().toOSString()));
						list = (List<String>)ois.readObject();
					}
					catch(Exception e){
						e.printStackTrace();
						list = null;
					}
					finally {
						// An exception from close reaches the outer catch and makes the result
						// null, even after a successful read.
						if (ois != null)
							ois.close();
					}
				}

				// Could not find order? Rebuild it
				if (list == null) {
					// Falls back to the current member order of the container.
					list = rebuildContainerOrder(container, null);
				}

			}
		}
		catch(Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	/**
	 * Creates an object input stream that only resolves the classes of a stored order list.
	 *
	 * @param in input stream
	 * @return object input stream
	 * @throws IOException in case of error
	 */
	private static ObjectInputStream createOrderInputStream(InputStream in) throws IOException {

		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Class lookup runs first; the check below only decides whether the found class
				// may be used.
				Class<?> cls = super.resolveClass(desc);
				Class<?> base = cls;
				// Arrays are judged by their element type, so String[] and Object[] pass like
				// String and Object.
				while (base.isArray()) {
					base = base.getComponentType();
				}
				// Accepted are String, Object and Collection types in the java.util package. Any
				// other class fails the whole read with InvalidClassException.
				if (base != String.class && base != Object.class
						&& !(Collection.class.isAssignableFrom(base) && base.getName().startsWith("java.util."))) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in order info");
				}
				return cls;
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Dynamic proxies are never accepted in the order file.
				throw new InvalidClassException("Unexpected proxy class in order info");
			}
		};
	}

	/**
	 * Sets container order.
	 *
	 * @param container container
	 * @param list order list
	 */
	public static void setContainerOrder(IContainer container, List<String> list) {

		if ((container != null) && (container.exists())) {

			// A null list leaves the stored order unchanged.
			if (list != null) {
				rebuildContainerOrder(container, list);
			}
		}
	}

	/**
	 * Rebuilds order for all container members.
	 * @param container container
	 * @param orderList optional order list. If given, this list is stored as
	 * the order / if <code>null</code> the original member list order will be used.
	 * @return member list
	 */
	public static List<String> rebuildContainerOrder(IContainer container, List<String> orderList) {

		// Returns the member names or the given list, or null after an exception.
		List<String> list = new ArrayList<String>();

		try {
			if ((container != null) && (container.exists())) {


				if (orderList == null) {
					list = new ArrayList<String>();
					IResource[] members = container.members();
					for (int i = 0; i < members.length; ++i) {
						// The order file itself is left out. Other names keep the order returned
						// by members().
						if (!".orderinfo".equals(members[i].getName())) {
							list.add(members[i].getName());
						}
					}

				} else {
					// The given list is stored as is, without checking it against the actual
					// members.
					list = orderList;
				}

				// An order file lying directly in the container is moved to .wksp/.orderinfo
				// instead of writing the list.
				IFile file = container.getFile(new Path(ORDER_INFO_FILE_SUFFIX));
				if (file.exists()) {
					file.move(
							new Path(".wksp/.orderinfo"),
							true,
							new NullProgressMonitor());
				}
				else {
					file = container.getFile(new Path(".wksp/.orderinfo"));
					if (file != null) {
						// The list is serialized in memory first, so the file is only touched once
						// the whole stream is built.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos);
						oos.writeObject(list);
						oos.flush();
						oos.close();

						// FORCE lets create and setContents proceed even when workspace and file
						// system are out of sync.
						if (file.exists() == false) {
							file.create(new ByteArrayInputStream(bos.toByteArray()), IResource.FORCE, new NullProgressMonitor());
						}
						else {
							file.setContents(new ByteArrayInputStream(bos.toByteArray()), IResource.FORCE, new NullProgressMonitor());
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

}
