/*
 * Converts between tagged key/value Property records and bean objects by reflection. Each bean
 * field with a Tag annotation maps to the Property key given by the annotation's value. Values
 * move only through public getters and setters whose names are built from the field name. A failed
 * reflective call is printed and skipped, while a missing accessor ends the call with a
 * NullPointerException.
 */
package com.qiyukf.nimlib.push.packet.helper;

import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class PropertyBeanAdapter {

	// Creates a bean of clazz and fills its @Tag fields from src through their setters
	@SuppressWarnings("unchecked")
	public static <T>T property2Bean(Property src, Class<T> clazz) {
		// An empty Property yields null rather than an empty bean, so callers must handle null
		// even for a valid class.
		if(src == null || clazz == null || src.size() == 0) {
			return null;
		}
		T entity = null;
		try {
			entity = clazz.newInstance();
		} catch(InstantiationException e) {
			e.printStackTrace();
		} catch(IllegalAccessException e) {
			e.printStackTrace();
		}
		// getDeclaredFields sees only fields declared on clazz itself, so tagged fields inherited
		// from a superclass are never filled.
		Field[] fields = clazz.getDeclaredFields();
		for(Field f : fields) {
			if(f.getAnnotation(Tag.class) != null) {
				int ptag = f.getAnnotation(Tag.class).value();
				// Fields whose tag is absent from src keep the value the no-argument constructor
				// gave them.
				if(src.contains(ptag)) {
					Method setter = null;
					try {
						setter = entity.getClass().getMethod(setterMethodNameGenerator(f), f.getType());
					} catch(SecurityException e) {
						e.printStackTrace();
					} catch(NoSuchMethodException e) {
						e.printStackTrace();
					}
					if(setter == null) {
						throw new NullPointerException();
					}
					try {
						// Only String, int/Integer and long/Long fields are converted; a setter
						// for any other type is looked up but never invoked. Missing or
						// unparseable numeric text arrives as 0 through getInteger and getLong.
						if(f.getType() == String.class) {
							setter.invoke(entity, src.get(ptag));
						} else if(f.getType() == int.class || f.getType() == Integer.class) {
							setter.invoke(entity, src.getInteger(ptag));
						} else if(f.getType() == long.class || f.getType() == Long.class) {
							setter.invoke(entity, src.getLong(ptag));
						}
					} catch(IllegalArgumentException e) {
						e.printStackTrace();
					} catch(IllegalAccessException e) {
						e.printStackTrace();
					} catch(InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return entity;
	}
	
	// Copies the non-null @Tag fields of source into target and returns target
	@SuppressWarnings("unchecked")
	public static <T>T beanMerger(T source, T target) {
		if(source == null || target == null) {
			throw new NullPointerException();
		}
		Field[] fields = source.getClass().getDeclaredFields();
		for(Field f : fields) {
			if(f.getAnnotation(Tag.class) != null) {
				Method getter = null;
				Method setter = null;
				try {
					getter = source.getClass().getMethod(getterMethodNameGenerator(f));
					// The setter is resolved on source's class but invoked on target, so target
					// must be an instance of that class; otherwise invoke throws
					// IllegalArgumentException, which is only printed.
					setter = source.getClass().getMethod(setterMethodNameGenerator(f), f.getType());
				} catch(SecurityException e) {
					e.printStackTrace();
				} catch(NoSuchMethodException e) {
					e.printStackTrace();
				}
				if(getter == null) {
					throw new NullPointerException();
				}
				if(setter == null) {
					throw new NullPointerException();
				}
				Object param = null;
				try {
					param = getter.invoke(source);
					// Primitive getters return boxed values, which are never null, so primitive
					// fields are always copied; only null reference fields leave target unchanged.
					if(param != null) {
						setter.invoke(target, param);
					}
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch(IllegalAccessException e) {
					e.printStackTrace();
				} catch(InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return target;
	}
	
	// Reads the @Tag fields of src through their getters into a Property
	public static <T>Property bean2Property(T src) {
		if(src == null) {
			throw new NullPointerException();
		}
		Property dst = new Property();
		Field[] fields = src.getClass().getDeclaredFields();
		for(Field f : fields) {
			if(f.getAnnotation(Tag.class) != null) {
				int ptag = f.getAnnotation(Tag.class).value();
				Method getter = null;
				try {
					getter = src.getClass().getMethod(getterMethodNameGenerator(f));
				} catch(SecurityException e) {
					e.printStackTrace();
				} catch(NoSuchMethodException e) {
					e.printStackTrace();
				}
				if(getter == null) {
					throw new NullPointerException();
				}
				try {
					Object property = getter.invoke(src);
					if(property != null) {
						// Every value is stored as its toString text, e.g. a long field holding 42
						// becomes "42", which property2Bean parses back with getLong.
						dst.put(ptag, property.toString());
					}
				} catch(IllegalArgumentException e) {
					e.printStackTrace();
				} catch(IllegalAccessException e) {
					e.printStackTrace();
				} catch(InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return dst;
	}
	
	private static String methodNameGenerator(String field, String prefix) {
		if(field == null) {
			throw new IllegalArgumentException();
		}
		// A second character strictly between 'A' and 'Z' keeps the name as it is, e.g. "aBc"
		// gives "getaBc"; otherwise the first letter is capitalised, e.g. "uid" gives "getUid".
		if(field.charAt(1) > 'A' && field.charAt(1) < 'Z') {
			return prefix + field;
		}
		return ((prefix == null) ? "" : prefix) + field.substring(0, 1).toUpperCase() + field.substring(1);
	}
	
	private static String getterMethodNameGenerator(Field f) {
		return methodNameGenerator(f.getName(), "get");
	}
	
	private static String setterMethodNameGenerator(Field f) {
		return methodNameGenerator(f.getName(), "set");
	}
}
