/*
 * Looks up fields, methods and constructors by reflection and calls them, catching and logging the
 * checked reflective exceptions so that lookups return null instead of throwing them. The
 * class-name overloads resolve the name through retrieveClass, then hand off to the Class-based
 * overloads. Each lookup tries the public API first. On NoSuchFieldException or
 * NoSuchMethodException it falls back to the member declared on that exact class, calling
 * setAccessible(true) when the is...Inaccessible checks report that the member is not public.
 * getSuperField instead climbs the superclass chain to a named ancestor.
 */
package com.ci123.babyweekend.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@SuppressWarnings("unchecked")
public class ReflectHelper {

  private static final String TAG = "ReflectHelper";

  /**
   * Reads a field declared directly on tartClass, which must be a proper ancestor of clazz. The
   * search starts at clazz's superclass, so passing clazz itself walks past it to null and yields
   * null. Example: for C extends B extends A with tartClass A, the loop visits B, then A, and
   * returns A's declared field of any access.
   */
  @SuppressWarnings("rawtypes")
  public static Field getSuperField(Class<?> clazz, Class<?> tartClass, String name) {
    Field field = null;
    if (clazz != null && tartClass != null && !TextUtils.isEmpty(name)) {

      // Walk up the hierarchy until the requested ancestor is reached
      Class clz = clazz.getSuperclass();
      while (clz != null && clz != tartClass) {
        clz = clz.getSuperclass();
      }

      try {
        if (clz != null) {
          field = clz.getDeclaredField(name);
        }
        // When tartClass is not an ancestor, clz and field are null here. isFieldInaccessible
        // returns false for null, so setAccessible is not reached.
        if (isFieldInaccessible(field)) {
          Log.e(TAG, "Non-public field, let's make it accessible -> " + name);
          field.setAccessible(true);
        }
      } catch (NoSuchFieldException e) {
        Log.e(TAG, "NoSuchFieldException: " + e.getMessage());
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "Null given parameters.");
    }

    return field;
  }

  /**
   * An unknown or empty name gives a null class, which the overload below turns into a null
   * result.
   */
  public static Field getField(String className, String fieldName) {
    return getField(ReflectHelper.retrieveClass(className), fieldName);
  }

  /**
   * getField sees only public fields, inherited ones included. The fallback sees fields of any
   * access, but only those declared on clazz itself, so a non-public field inherited from a
   * superclass needs getSuperField instead.
   */
  public static Field getField(Class<?> clazz, String fieldName) {
    Field field = null;
    if (clazz != null) {
      try {
        field = clazz.getField(fieldName);
      } catch (NoSuchFieldException e) {
        Log.e(TAG, "Outer NoSuchFieldException: " + e.getMessage());
        Log.e(TAG, "Let's try to get the private section of which the class object represents.");
        try {
          field = clazz.getDeclaredField(fieldName);
          if (isFieldInaccessible(field)) {
            Log.e(TAG, "Non-public field, let's make it accessible -> " + fieldName);
            field.setAccessible(true);
          }
        } catch (NoSuchFieldException e2) {
          e2.printStackTrace();
          Log.e(TAG, "Inner NoSuchFieldException: " + e.getMessage());
        }
        e.printStackTrace();
      }

    } else {
      Log.e(TAG, "Null given class object.");
    }

    return field;
  }

  /**
   * Returns the method's result, boxed for primitives. A null result is ambiguous: it can come
   * from a void or null-returning method, or from a logged failure. Failures include an exception
   * thrown by the target, which arrives wrapped in InvocationTargetException and is swallowed.
   */
  public static Object invoke(Object receiver, String methodName, java.lang.Class<?>[] parameterTypes,
    Object... args) {
    Object result = null;
    if (receiver != null) {
      Class<?> clazz = receiver.getClass();
      try {
        result = clazz.getMethod(methodName, parameterTypes).invoke(receiver, args);
      } catch (NoSuchMethodException e) {
        Log.e(TAG, "Outer NoSuchMethodException: " + e.getMessage());
        Log.e(TAG, "Let's try to get the private section of which the class object represents.");
        try {
          // Searches only the receiver's runtime class, so a non-public method defined in one of
          // its superclasses is not found.
          Method declaredMethod = clazz.getDeclaredMethod(methodName, parameterTypes);
          if (isMethodInaccessible(declaredMethod)) {
            Log.e(TAG, "Non-public method, let's make it accessible -> " + methodName);
            declaredMethod.setAccessible(true);
          }
          result = declaredMethod.invoke(receiver, args);

        } catch (NoSuchMethodException e1) {
          Log.e(TAG, "Inner NoSuchMethodException: " + e.getMessage());
          e1.printStackTrace();
        } catch (IllegalAccessException e2) {
          Log.e(TAG, "Inner IllegalAccessException: " + e.getMessage());
          e2.printStackTrace();
        } catch (InvocationTargetException e3) {
          Log.e(TAG, "Inner InvocationTargetException: " + e.getMessage());
          e3.printStackTrace();
        }
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        Log.e(TAG, "Outer IllegalAccessException: " + e.getMessage());
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        Log.e(TAG, "Outer InvocationTargetException: " + e.getMessage());
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "Null given receiver.");
    }

    return result;
  }

  public static Object newInstance(String strClass, java.lang.Class<?>[] parameters, Object... args) {
    return newInstance(ReflectHelper.retrieveClass(strClass), parameters, args);
  }

  /**
   * Tries the public constructor that matches parameters, then any declared constructor with those
   * types. args must match parameters in count and type. An abstract class ends in
   * InstantiationException and a null result.
   */
  public static <T> T newInstance(Class<T> objClass, java.lang.Class<?>[] parameters, Object... args) {
    Object obj = null;

    if (objClass != null) {
      try {
        obj = objClass.getConstructor(parameters).newInstance(args);
      } catch (NoSuchMethodException e) {
        Log.e(TAG, "Outer NoSuchMethodException: " + e.getMessage());
        Log.e(TAG, "Let's try to get the private section of which the class object represents.");

        try {
          Constructor<T> declaredConstructor = objClass.getDeclaredConstructor(parameters);
          if (isConstructorInaccessible(declaredConstructor)) {
            Log.e(TAG, "Non-public constructor, let's make it accessible.");
            declaredConstructor.setAccessible(true);
          }

          obj = declaredConstructor.newInstance(args);
        } catch (NoSuchMethodException e1) {
          e1.printStackTrace();
        } catch (IllegalAccessException e2) {
          Log.e(TAG, "Inner IllegalAccessException: " + e.getMessage());
          e2.printStackTrace();
        } catch (InstantiationException e3) {
          Log.e(TAG, "Inner InstantiationException: " + e.getMessage());
          e3.printStackTrace();
        } catch (InvocationTargetException e4) {
          Log.e(TAG, "Inner InvocationTargetException: " + e.getMessage());
          e4.printStackTrace();
        }

        e.printStackTrace();
      } catch (IllegalAccessException e) {
        Log.e(TAG, "Outer IllegalAccessException: " + e.getMessage());
        e.printStackTrace();
      } catch (InstantiationException e) {
        Log.e(TAG, "Outer InstantiationException: " + e.getMessage());
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        Log.e(TAG, "Outer InvocationTargetException: " + e.getMessage());
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "Null given class object.");
    }

    // obj was created from objClass, so it is a T or null. The unchecked warning is suppressed at
    // class level.
    return (T) obj;
  }

  /**
   * Class.forName loads and initializes the class through ReflectHelper's class loader. Null or
   * empty names are rejected before the call.
   */
  public static Class<?> retrieveClass(String strClass) {
    Class<?> clazz = null;
    if (!TextUtils.isEmpty(strClass)) {
      try {
        clazz = Class.forName(strClass);
      } catch (ClassNotFoundException e) {
        Log.e(TAG, "ClassNotFoundException: " + e.getMessage());
        e.printStackTrace();
      }
    } else {
      Log.e(TAG, "Null given class name.");
    }

    return clazz;
  }

  /**
   * Protected and package-private members also count as inaccessible. Null yields false, so a
   * failed lookup can be passed straight in.
   */
  public static boolean isFieldInaccessible(Field field) {
    if (field != null) {
      return !Modifier.isPublic(field.getModifiers());
    }
    return false;
  }

  public static boolean isConstructorInaccessible(Constructor<?> constructor) {
    if (constructor != null) {
      return !Modifier.isPublic(constructor.getModifiers());
    }
    return false;
  }

  public static boolean isMethodInaccessible(Method method) {
    if (method != null) {
      return !Modifier.isPublic(method.getModifiers());
    }
    return false;
  }

}
