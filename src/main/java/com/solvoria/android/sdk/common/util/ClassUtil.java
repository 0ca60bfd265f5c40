/*
 * Loads classes by name through a fallback chain of class loaders, optionally cached, and coerces
 * values to target types with JSONIC's JSON.convert when a plain cast does not fit. The
 * adjustObjectType overloads share one path, which convertMapListToFlatList applies to every map
 * value. typeToString and getGenericType report and resolve reflective types.
 */
package com.solvoria.android.sdk.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.arnx.jsonic.JSON;

public class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * Shared by all threads; maps class names to classes already loaded.
	 */
	private static final ConcurrentMap<String, Class<?>> classCacheMap = new ConcurrentHashMap<String, Class<?>>();

	public static Class<?> forName(String className) throws ClassNotFoundException {

		Class<?> clazz;

		try {
			// The context class loader is tried first, then the loader of ClassUtil, then
			// Class.forName's default. Only the last ClassNotFoundException reaches the caller.
			clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException cnfe) {
			try {
				clazz = Class.forName(className, true, ClassUtil.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				clazz = Class.forName(className);
			}
		}
		return clazz;
	}

	public static Class<?> forNameWithCache(String className) throws ClassNotFoundException {

		Class<?> clazz = classCacheMap.get(className);
		if (clazz == null) {
			clazz = forName(className);
			// If another thread cached the name between the get and this put, its class is kept,
			// so every caller gets the same stored entry.
			Class<?> putClazz = classCacheMap.putIfAbsent(className, clazz);
			if (putClazz != null) {
				clazz = putClazz;
			}
		}
		return clazz;
	}

	public static <T> T adjustObjectType(Object obj, Class<T> clazz) throws IllegalArgumentException {

		return adjustObjectType(obj, clazz, null);
	}

	@SuppressWarnings("unchecked")
	public static <T> T adjustObjectType(Object obj, Class<T> clazz, Type genericType) throws IllegalArgumentException {

		T value = null;

		if (obj != null) {

			if (genericType == null) {
				genericType = clazz;
			}

			Class<?> objClass = obj.getClass();

			// Arrays with a different component type are first copied, when their elements fit, into
			// an array of the target component type before JSON conversion.
			if (objClass.isArray() && clazz.isArray()) {

				// Inputs where both sides are arrays never take the assignable shortcut below.
				// They always go through JSON conversion after adjustArray.
				obj = adjustArray(obj, clazz);

			} else if (clazz.isAssignableFrom(objClass)) {
				// Example: an Integer requested as Number is returned unchanged, while the String
				// "12" requested as Integer falls through to conversion.
				return (T) obj;
			}

			try {
				value = (T) new JSON().convert(obj, genericType);
			} catch (Exception e) {
				throw new IllegalArgumentException(obj.toString() + "を" + clazz.getName() + "に型補正できませんでした。");
			}
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	public static <T> T adjustObjectType(Object obj, Type genericType) throws IllegalArgumentException {

		T value;

		// Class targets reuse the shortcut path above. Parameterized targets such as List<String>
		// are always converted, and null input yields null.
		if (genericType instanceof Class<?>) {
			value = adjustObjectType(obj, (Class<T>) genericType);
		} else {
			try {
				value = obj == null ? null : (T) new JSON().convert(obj, genericType);
			} catch (Exception e) {
				throw new IllegalArgumentException(obj.toString() + "を" + genericType + "に型補正できませんでした。");
			}
		}

		return value;
	}

	/**
	 * Map要素群のリストをフラット化した値群のリストに変換
	 *
	 * @param <T>
	 *
	 * @param list
	 * @param clazz
	 * @return
	 */
	public static <T> List<T> convertMapListToFlatList(List<Map> list, Class<T> clazz) throws IllegalArgumentException {
		return convertMapListToFlatList(list, clazz, null);
	}

	/**
	 * Map要素群のリストをフラット化した値群のリストに変換
	 *
	 * @param <T>
	 *
	 * @param list
	 * @param clazz
	 * @param generic
	 * @return
	 */
	public static <T> List<T> convertMapListToFlatList(List<Map> list, Class<T> clazz, Type generic) throws IllegalArgumentException {

		if (list == null) {
			return null;
		}
		List<T> resultList = new ArrayList<T>(list.size());
		try {
			for (Map map : list) {
				if (map != null) {
					Collection<Object> values = map.values();
					for (Object object : values) {
						if (object != null) {
							// Values follow each map's iteration order, e.g. {a=1,b=2} and {c=3}
							// with Integer give [1, 2, 3]. Null maps and null values are skipped.
							resultList.add(ClassUtil.adjustObjectType(object, clazz, generic));
						}
					}
				}
			}

		} catch (Exception e) {
			// Any per-element failure, including an IllegalArgumentException from
			// adjustObjectType, is replaced by this message, which names only the target class.
			throw new IllegalArgumentException("Mapのリストを" + clazz.getName() + "のリストに変換できませんでした。");
		}
		return resultList;
	}

	public static String typeToString(Type type) {

		// Non-Class types such as ParameterizedType use their own toString; only Class values
		// reach the branch below.
		String str = type instanceof Class<?> ? null : type.toString();

		if (str == null) {

			Class<?> componentType = (Class<?>) type;
			if (componentType.isArray()) {

				int dimensionNum = 0;
				// Counts nesting levels so int[][] prints as "int[][]" rather than the "[[I" that
				// Class.getName gives.
				while (componentType.isArray()) {
					++dimensionNum;
					componentType = componentType.getComponentType();
				}

				StringBuilder strBuilder = new StringBuilder();
				strBuilder.append(componentType.getName());
				for (int i = 0; i < dimensionNum; ++i) {
					strBuilder.append("[]");
				}

				str = strBuilder.toString();

			} else {
				str = componentType.getName();
			}
		}

		return str;
	}

	private static Object adjustArray(Object array, Class<?> clazz) {

		Class<?> objComponentClass = array.getClass().getComponentType();
		Class<?> clazzComponentClass = clazz.getComponentType();
		// Equal component types need no copy. For example, an Object[] holding two Strings
		// requested as String[] is copied into a new String[2].
		if (!objComponentClass.equals(clazzComponentClass)) {

			Object[] source = (Object[]) array;
			Object[] target = (Object[]) Array.newInstance(clazzComponentClass, source.length);
			try {
				System.arraycopy(source, 0, target, 0, source.length);
				array = target;
			} catch (ArrayStoreException e) {
				// Elements do not fit the target component type; the JSON conversion handles them.
			}
		}

		return array;
	}

	/**
	 * 指定したクラスの基本クラスまたは基本インターフェースの型変数({@link java.lang.reflect.TypeVariable})に実際に使用されている型を取得します。
	 *
	 * e.g.)
	 *
	 * class Base<T>
	 *
	 * class Derived extends Base<Foo>
	 *
	 * の時、
	 *
	 * <code>ClassUtil.getGenericType(Derived.class, Base.class)</code>
	 *
	 * の戻り値はFooとなります。
	 *
	 * class Base<T>
	 *
	 * class Derived<T> extends Base<T>
	 *
	 * class FinalDerived extends Derived<Bar>
	 *
	 * の時、
	 *
	 * <code>ClassUtil.getGenericType(FinalDerived.class, Base.class)</code>
	 *
	 * の戻り値はBarとなります。
	 *
	 * @param targetClass
	 * @param genericSuperClass
	 * @return 実際に使用されている型({@link java.lang.reflect.TypeVariable})
	 */
	public static Type getGenericType(Class targetClass, Type genericSuperClass) {

		Class<?> current = targetClass;
		// Walks up from targetClass. At each level it checks the generic superclass, then each
		// generic interface, for a parameterization of genericSuperClass.
		for (; current != null; current = current.getSuperclass()) {

			Type genericSuper = current.getGenericSuperclass();

			Type result = getGenericTypeInternal(genericSuper, genericSuperClass);
			if (result != null) {
				if (result instanceof TypeVariable) {
					// A type variable, as in Derived<T> extends Base<T>, is resolved by restarting
					// from targetClass and asking for the argument given to current. For
					// FinalDerived extends Derived<Bar> this yields Bar; on null the search goes
					// on.
					result = getGenericType(targetClass, current);
					if (result != null) {
						return result;
					}
				} else {
					return result;
				}
			}

			Type[] genericInterfaces = current.getGenericInterfaces();
			for (Type genericInterface : genericInterfaces) {
				result = getGenericTypeInternal(genericInterface, genericSuperClass);
				if (result != null) {
					if (result instanceof TypeVariable) {
						result = getGenericType(targetClass, current);
						if (result != null) {
							return result;
						}
					} else {
						return result;
					}

				}
			}
		}
		return null;
	}

	private static Type getGenericTypeInternal(Type genericParent, Type genericSuperClass) {

		Type result = null;
		if (genericParent instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) genericParent;
			if (genericSuperClass.equals(pt.getRawType())) {
				Type[] actualTypeArguments = pt.getActualTypeArguments();
				if (actualTypeArguments != null && actualTypeArguments.length != 0) {
					// Only the first type argument is taken, so a parent like Map<K, V> yields the
					// argument for K.
					result = actualTypeArguments[0];
				}
			}
		}

		return result;
	}

}
