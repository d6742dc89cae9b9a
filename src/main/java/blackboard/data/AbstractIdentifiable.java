/*
 * Base class for persisted objects that are identified by an Id. The id field is marked as the pk1
 * primary-key column and is created during construction from getDataType, which reads the
 * subclass's public DATA_TYPE field by reflection. equals and hashCode rest only on the id, and
 * toString lists every readable bean property found by introspection.
 */
package blackboard.data;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.util.AnnotationUtil;
import blackboard.util.PlatformUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

abstract public class AbstractIdentifiable implements Identifiable
{
    /**
     * This initializer runs before any subclass field initializer or constructor body. If
     * DATA_TYPE is an instance field of a subclass, it is therefore still null when read here; a
     * static field already holds its value.
     */
    @Column(value="pk1", def="id")
    @PrimaryKey
    private Id _id = Id.newId(getDataType());

    @Override
    public Id getId()
    {
        return _id;
    }

    @Override
    public void setId(Id id)
    {
        _id = id;
    }

    public DataType getDataType()
        throws RuntimeException
    {
        try
        {
            // getField finds only public fields, inherited or static included, so a private or
            // protected DATA_TYPE ends in NoSuchFieldException. For a static field, the "this"
            // passed to get is ignored.
            final Field field = getClass().getField(DATA_TYPE_FIELD_STR);
            return (DataType)field.get(this);
        }
        catch(NoSuchFieldException nsfe)
        {
            throw new RuntimeException("Sub-classes of this class must declare a member called \""+DATA_TYPE_FIELD_STR+"\" of type DataType",
                                       nsfe);
        }
        catch(Exception e)
        {
            // Any other failure is wrapped here, such as an IllegalAccessException, or a
            // ClassCastException when the field is not a DataType.
            throw new RuntimeException("An unknown error occurred while trying to retrieve the DataType value.", e);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder str = new StringBuilder();

        String strLineSep = PlatformUtil.EOL();

        str.append("---------------------------------------------------------------------" + strLineSep);
        str.append(" Object Type: " + getDataType().getName() + strLineSep);
        str.append("---------------------------------------------------------------------" + strLineSep);

        try
        {
            // Stopping the introspection at Object.class leaves out Object's getClass, so no
            // "class" line is printed.
            BeanInfo beanInfo = Introspector.getBeanInfo(getClass(), Object.class);
            PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();

            for(PropertyDescriptor descriptor : descriptors)
            {
                Method method = descriptor.getReadMethod();

                if(method != null)
                {
                    // Every getter is invoked. If one throws, the catch below appends an error
                    // note after the lines already written.
                    Object obj = method.invoke(this);
                    str.append(descriptor.getName() + ": ");
                    str.append(obj!= null ? formatAsString(obj) :  "<NULL>");
                    str.append(strLineSep);
                }
            }
        }
        catch(Exception iae)
        {
            str.append("An error occurred while trying to retrieve the object's properties.");
        }

        str.append(strLineSep);
        return str.toString();
    }

    private String formatAsString(Object obj)
    {
        if ( obj instanceof Calendar )
        {
            // Calendars are formatted by DbUtil rather than by Calendar's own toString.
            return DbUtil.calendarToString((Calendar)obj);
        }

        return obj.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Identifiable))
            return false;
        // Equality rests on the Id alone, so objects of different Identifiable classes are equal
        // when their Ids are equal.
        return ((Identifiable) o).getId().equals(getId());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the Id. Calling setId while the object is a key in a hash
        // map or set moves it to a different bucket.
        return getId().hashCode();
    }

    /**
     * Looks up the maximum length of the property read by the given getter.
     */
    public int getMaxLength(String fieldGetterMethod) {
        // The runtime class is passed, so annotations declared on the subclass are the ones
        // consulted.
        return AnnotationUtil.getMaxLength(getClass(), fieldGetterMethod);
    }

    /**
     * The name of the public field that getDataType looks up on each subclass.
     */
    private final static String DATA_TYPE_FIELD_STR = "DATA_TYPE";
}
