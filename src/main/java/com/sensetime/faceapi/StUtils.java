/*
 * Reads pixels and sizes from an android.graphics.Bitmap or a java.awt.image.BufferedImage through
 * reflection, so neither platform's classes are needed at compile time. On the Bitmap path,
 * StFaceTrack and StFaceVerify pass the library the ARGB_8888 Bitmap from preProcessImage. On the
 * BufferedImage path, they pass the BGRA byte array from getBGRAImageByte, with stride width*4.
 * Failures are printed and turned into null or 0, never thrown.
 */
package com.sensetime.faceapi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 工具类
 * 
 */
public class StUtils {
	/**
	 * 将Bitmap或者BufferedImage转换为字节数组
	 * 
	 * @param origBitmap 原始图片数据
	 * @return bitmapData 对Bitmap图片数据做了转换的结果
	 */
	public static byte[] getBGRAImageByte(Object origBitmap) {
		// Stays null when the class name is neither exact match or when a reflective step throws;
		// the check after the try then returns null.
		int[] pixels = null;
		try {
			Class<?> ImageClass = origBitmap.getClass();    //由于传进来的是Bitmap，通过此来获得Bitmap的Class
			Class<?> InterClass;
			int Height = getImageHeight(origBitmap);  //获得Bitmap的高度
			int Width = getImageWidth(origBitmap);    //获得Bitmap的宽度
			
			//判断Bitmap的实现类
			if(ImageClass.getName().equals("android.graphics.Bitmap"))
			{
				// getDeclaredMethod finds these methods because this branch runs only when the
				// runtime class is exactly android.graphics.Bitmap, which declares them itself.
				Method ConfigMethod = ImageClass.getDeclaredMethod("getConfig"); //通过反射机制获得getConfig方法
				InterClass = Class.forName("android.graphics.Bitmap$Config");
				ConfigMethod.setAccessible(true);                       //若方法为私有方法则需要使用setAccessible方法
				Object Config = ConfigMethod.invoke(origBitmap);          //将方法反射
				Method CopyMethod = ImageClass.getDeclaredMethod("copy", InterClass, boolean.class);
				@SuppressWarnings("unchecked")
				Enum obj = Enum.valueOf((Class<Enum>) InterClass, "ARGB_8888"); //设定Bitmap格式为ARGB_8888，SDK做了ARGB的处理
				
				//判断Bitmap的格式是否是ARGB_8888，若是则不用转换，若不是则转换
				if(!Config.equals(obj))
				{
					// After this call origBitmap refers to the converted copy, so getPixels below
					// reads ARGB_8888 data; the null check below covers a copy that yields null.
					CopyMethod.setAccessible(true);  
					origBitmap = CopyMethod.invoke(origBitmap, obj, true);  //重新copy方法，得到ARGB_8888格式的Bitmap
				}
				
				//判断原始图像数据是否不为空
				if(origBitmap != null)
				{
					pixels = new int[Width * Height];    //将Bitmap中的所有像素值放入pixels中
					Method GetMethod = ImageClass.getDeclaredMethod("getPixels", int[].class, int.class, int.class, int.class,
							int.class, int.class, int.class);
					GetMethod.setAccessible(true);       //若方法为私有方法则需要使用setAccessible方法
					// The arguments are offset 0, stride Width and the full rectangle from (0,0),
					// so pixel (x,y) lands at index y*Width+x; in a 4x3 image, pixel (1,2) is
					// index 9.
					GetMethod.invoke(origBitmap, pixels, 0, Width, 0, 0, Width, Height);
				}
			}
			//判断BufferedImage的实现类
			if(ImageClass.getName().equals("java.awt.image.BufferedImage"))
			{
				Method GetMethod = ImageClass.getDeclaredMethod("getRGB",int.class, int.class, int.class, int.class, 
						int[].class, int.class, int.class);
				GetMethod.setAccessible(true);       //若方法为私有方法则需要使用setAccessible方法
				// A null array makes getRGB allocate and return a new Width*Height array of ARGB
				// ints, read row by row with scan size Width.
				pixels = (int[]) GetMethod.invoke(origBitmap, 0, 0, Width, Height, null, 0, 0+Width);  //获得BufferedImage的所有像素值
			}
			
		} 
		catch (Exception e)
		{
			// The failure is only printed; pixels may still be null, and the method then returns
			// null.
			e.printStackTrace();
		}
		
		//未能获取像素值时返回null，由调用方处理
		if(pixels == null)
		{
			return null;
		}
		
		//将int数组转换为byte数组
		int l = pixels.length;
		// Four bytes per pixel: a 640x480 image gives 307200 pixels and 1228800 bytes.
		byte[] bitmapData = new byte[l*4];
		for (int i = 0; i < pixels.length; i++)
		{
			// Each int is 0xAARRGGBB, so taking the low byte first writes B, G, R, A; for example,
			// 0xFF102030 becomes 0x30, 0x20, 0x10, 0xFF.
			bitmapData[i*4] = (byte)(pixels[i] & 0xFF);            //EC_PIX_FMT_BGRA B
			bitmapData[i*4 + 1] = (byte)((pixels[i] >> 8) & 0xFF);     //EC_PIX_FMT_BGRA G
			bitmapData[i*4 + 2] = (byte)((pixels[i] >> 16) & 0xFF);    //EC_PIX_FMT_BGRA R
			bitmapData[i*4 + 3] = (byte)((pixels[i] >> 24) & 0xFF);    //EC_PIX_FMT_BGRA Alpha
		}

		return bitmapData;
	}
	
	/**
	 * 图片预处理，将Bitmap的格式变为ARGB_8888格式
	 * 
	 * @param origBitmap 传入的原始Bitmap
	 * @return 对Bitmap图片数据进行了操作之后的Bitmap，即新的Bitmap；失败或不是Bitmap时返回null
	 */
	public static Object preProcessImage(Object origBitmap) {
		Object bitmap = null;
		try {
			Class<?> ImageClass = origBitmap.getClass();    //由于传进来的是Bitmap，通过此来获得Bitmap的Class
			Class<?> InterClass;
			//判断Bitmap的实现类
			if(ImageClass.getName().equals("android.graphics.Bitmap"))
			{
				Method ConfigMethod = ImageClass.getDeclaredMethod("getConfig");  //通过反射机制获得getConfig方法
				InterClass = Class.forName("android.graphics.Bitmap$Config");
				ConfigMethod.setAccessible(true);  			//若方法为私有方法则需要使用setAccessible方法
				Object Config = ConfigMethod.invoke(origBitmap);          //将方法反射
				Method CopyMethod = ImageClass.getDeclaredMethod("copy", InterClass, boolean.class); 
				@SuppressWarnings("unchecked")
				Enum obj = Enum.valueOf((Class<Enum>) InterClass, "ARGB_8888"); //设定Bitmap格式为ARGB_8888，SDK做了ARGB的处理
				//判断Bitmap的格式是否是ARGB_8888，若是则不用转换，若不是则转换
				if(!Config.equals(obj))                    
				{
					CopyMethod.setAccessible(true);
					bitmap = CopyMethod.invoke(origBitmap, obj, true);  //重新copy方法，得到ARGB_8888格式的Bitmap
				}
				else
				{
					// Already ARGB_8888, so the caller's own Bitmap is returned rather than a
					// copy.
					bitmap = origBitmap;
				}
			}
			else
			{
				// Any other class, like any caught failure, yields null.
				bitmap = null;
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * 获取图片的宽度
	 * 
	 * @param the_bitmap 传入的原始Bitmap
	 * @return img_width 图片的宽度
	 */
	public static int getImageWidth(Object the_bitmap)
	{
		int img_width = 0;
		Class clazz=the_bitmap.getClass();  
		Method Mthd = null;
        try 
        {
			Mthd = clazz.getDeclaredMethod("getWidth");
			Mthd.setAccessible(true);
	        Object width = Mthd.invoke(the_bitmap); //获得Bitmap的宽度
	        // invoke boxes the int result, and parsing its toString recovers the width; if a
	        // listed exception occurs, 0 is returned.
	        img_width=Integer.parseInt(width.toString());
		}
        catch (NoSuchMethodException e)
        {
			e.printStackTrace();
		} 
        catch (SecurityException e)
        {
			e.printStackTrace();
		} 
        catch (IllegalAccessException e)
        {
			e.printStackTrace();
		} 
        catch (IllegalArgumentException e)
        {
			e.printStackTrace();
		} 
        catch (InvocationTargetException e) 
        {
			e.printStackTrace();
		}
        return img_width;	
    }

	/**
	 * 获取图片的高度
	 * 
	 * @param the_bitmap 传入的原始Bitmap
	 * @return img_height 图片的高度
	 */
	public static int getImageHeight(Object the_bitmap)
	{
		int img_height = 0;
		Class clazz=the_bitmap.getClass();  
		Method Mthd = null;
        try 
        {
			Mthd = clazz.getDeclaredMethod("getHeight");
			Mthd.setAccessible(true);
	        Object height = Mthd.invoke(the_bitmap); //获得Bitmap的高度
	        img_height = Integer.parseInt(height.toString());
		}
        catch (NoSuchMethodException e)
        {
			e.printStackTrace();
		} 
        catch (SecurityException e)
        {
			e.printStackTrace();
		} 
        catch (IllegalAccessException e)
        {
			e.printStackTrace();
		} 
        catch (IllegalArgumentException e)
        {
			e.printStackTrace();
		} 
        catch (InvocationTargetException e) 
        {
			e.printStackTrace();
		}
        return img_height;
    }
}
