/*
 * Composites a second texture over the input image by giving the lookup-filter parent its own
 * vertex and fragment shaders in place of the parent's.
 */
package com.alibaba.android.luffy.biz.effectcamera.filter;

public class GPUImageTwoInputFilter extends GPUImageLookUpFilter {
    /**
     * Samples both textures at the same coordinate and adds the overlay to the base scaled by one
     * minus overlay alpha, treating the overlay as premultiplied; e.g. base 0.8, overlay 0.2 with
     * alpha 0.5 gives 0.8*0.5+0.2 = 0.6.
     */
    public static final String TWOINPUT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2; \n" +
            " \n" +
            "uniform lowp float intensity;\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "   highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   highp vec4 newColor1 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "   //gl_FragColor = mix(textureColor, newColor1, newColor1.a);\n" +
            "   gl_FragColor = textureColor * (1.0 - newColor1.a) + newColor1;\n" +
            "}";

    /**
     * The vertex shader passes position and texture coordinate through unchanged, so both textures
     * are read with one shared mapping.
     */
    public GPUImageTwoInputFilter() {
        super("" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", TWOINPUT_FRAGMENT_SHADER);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }
}
