/*
 * Sums coloured light at a point from every source that is in range and not occluded, using
 * quadratic falloff. Visibility is decided by a voxel walk along the segment from the source to
 * the point. Only the cells strictly between the two endpoint cells are tested. The total is
 * accumulated in double and clamped to 0..1 when the RgbLight is built.
 */
package pl.elteren.light.engine;

import java.util.Collection;

public final class RgbLightField {
    private RgbLightField(){}
    public static RgbLight sample(double x,double y,double z,Collection<LightSource> sources,float multiplier,LightOcclusion world){
        if(world==null)throw new IllegalArgumentException("world is null");
        if(sources==null)throw new IllegalArgumentException("sources is null");
        // A negative multiplier is treated as 0, which makes the result black.
        double r=0,g=0,b=0; double scale=Math.max(0f,multiplier);
        // The weight is (1-d/radius)^2*power*multiplier. For radius 10, distance 5, power 1 and
        // multiplier 1 it is 0.25, so a colour of (1, 0.5, 0) adds (0.25, 0.125, 0). A point at or
        // beyond the radius adds nothing.
        for(LightSource src:sources){double dx=x-src.x(),dy=y-src.y(),dz=z-src.z(),dsq=dx*dx+dy*dy+dz*dz;if(dsq>=src.radius()*src.radius()||blocked(src.x(),src.y(),src.z(),x,y,z,world))continue;double falloff=1-Math.sqrt(dsq)/src.radius();double a=falloff*falloff*src.power()*scale;r+=src.color().red()*a;g+=src.color().green()*a;b+=src.color().blue()*a;}
        return new RgbLight((float)r,(float)g,(float)b);
    }
    // Steps through the voxels crossed by the segment and reports whether any cell between the endpoints blocks light.
    static boolean blocked(double x0,double y0,double z0,double x1,double y1,double z1,LightOcclusion world){
        int ix=floor(x0),iy=floor(y0),iz=floor(z0),ex=floor(x1),ey=floor(y1),ez=floor(z1);
        if(ix==ex&&iy==ey&&iz==ez)return false; double dx=x1-x0,dy=y1-y0,dz=z1-z0;
        int sx=Integer.compare(ex,ix),sy=Integer.compare(ey,iy),sz=Integer.compare(ez,iz);
        // Each t is the fraction of the segment at which it crosses the next cell boundary on that
        // axis. The a values are the t spacing between boundaries. For x0=0.5 and x1=2.5, tx
        // starts at 0.25 and ax is 0.5.
        double tx=initT(x0,dx,ix,sx),ty=initT(y0,dy,iy,sy),tz=initT(z0,dz,iz,sz);
        double ax=sx==0?Double.POSITIVE_INFINITY:Math.abs(1/dx),ay=sy==0?Double.POSITIVE_INFINITY:Math.abs(1/dy),az=sz==0?Double.POSITIVE_INFINITY:Math.abs(1/dz);
        // Axes whose t lies within 1e-10 of the minimum step together, so crossing an edge or
        // corner exactly is one move. Reaching t>1 or the end cell means nothing blocked. The path
        // is limited to 4096 steps, after which it throws.
        for(int i=0;i<4096;i++){double t=Math.min(tx,Math.min(ty,tz));if(t>1||!Double.isFinite(t))return false;if(tx<=t+1.0E-10){ix+=sx;tx+=ax;}if(ty<=t+1.0E-10){iy+=sy;ty+=ay;}if(tz<=t+1.0E-10){iz+=sz;tz+=az;}if(ix==ex&&iy==ey&&iz==ez)return false;if(world.blocks(ix,iy,iz))return true;}throw new IllegalArgumentException("Ray exceeded safe traversal limit");
    }
    private static int floor(double n){return (int)Math.floor(n);}
    /**
     * Moving forward, the next boundary is cell+1; moving backward, it is the cell's own lower
     * face.
     */
    private static double initT(double start,double delta,int cell,int step){return step==0?Double.POSITIVE_INFINITY:((step>0?cell+1:cell)-start)/delta;}
}
