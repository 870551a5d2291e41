package welroren.chew;

/**
 * A plain holder whose public fields all start at zero.
 */
class imageStruct {
    public int w;
    public int h;
    public int device;
    public int transparent; // index in the color table of transparent pixel
    public int datalen;
    public int data;
}
