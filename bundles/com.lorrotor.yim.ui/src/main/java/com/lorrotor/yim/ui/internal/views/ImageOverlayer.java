/*
 * Builds an image descriptor that paints a base image and then an overlay image on top of it at
 * one of four corners. The composite takes the base image's size. The overlay offset is the
 * difference between the two sizes along each axis that touches the far edge.
 */
package com.lorrotor.yim.ui.internal.views;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Auxiliary class which is overlaying images
 * 
 */
public class ImageOverlayer extends CompositeImageDescriptor {
    /**
     * Position top left
     */
    public static final int TOP_LEFT = 0;

    /**
     * Position top right
     */
    public static final int TOP_RIGHT = 1;

    /**
     * Position bottom left
     */
    public static final int BOTTOM_LEFT = 2;

    /**
     * Position bottom right
     */
    public static final int BOTTOM_RIGHT = 3;

    private final Image overlayImage;
    private final Image baseImage;
    private int location;

    ImageOverlayer(final Image baseImage, final Image overlayImage, final int location) {
        this.baseImage = baseImage;
        this.overlayImage = overlayImage;
        this.location = location;
    }

    protected void drawCompositeImage(int width, int height) {
        // draw base image
        drawImage(baseImage.getImageData(), 0, 0);

        // draw overlay image
        int xValue;
        int yValue;
        final ImageData overlayImageData = this.overlayImage.getImageData();

        // Example: a 16x16 base with a 7x8 overlay at BOTTOM_RIGHT gives x = 16 - 7 = 9 and y = 16
        // - 8 = 8, so the overlay's corner meets the base's corner.
        switch (this.location) {
        case ImageOverlayer.TOP_LEFT:
            xValue = 0;
            yValue = 0;
            break;
        case ImageOverlayer.TOP_RIGHT:
            xValue = this.baseImage.getImageData().width - overlayImageData.width;
            yValue = 0;
            break;
        case ImageOverlayer.BOTTOM_LEFT:
            xValue = 0;
            yValue = this.baseImage.getImageData().height - overlayImageData.height;
            break;
        case ImageOverlayer.BOTTOM_RIGHT:
            xValue = this.baseImage.getImageData().width - overlayImageData.width;
            yValue = this.baseImage.getImageData().height - overlayImageData.height;
            break;
        // Any value other than the four constants is caught only here, when the image is drawn,
        // not when the overlayer is built.
        default:
            throw new IllegalArgumentException("invalid location: " + this.location); //$NON-NLS-1$
        }

        this.drawImage(overlayImageData, xValue, yValue);
    }

    protected Point getSize() {
        final ImageData data = this.baseImage.getImageData();
        return new Point(data.width, data.height);
    }
}
