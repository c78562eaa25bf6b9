// Stand-in for the report platform (data set column types): only the members this module calls.
package kd.bos.algo;

public enum DataType {
    StringType, LongType, IntegerType, BigDecimalType, BooleanType, DateType
}
