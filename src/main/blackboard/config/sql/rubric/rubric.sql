## Named queries of the rubrics (resource names rubric/rubric/<name>).

## The rubrics (not deleted) joined to a grade column (RubricDbLoaderImpl.loadAllRubricsByAssociatedColumnId);
## $gradebookColumnId is the column's pk1.
load.rubrics.by.associated.id =\
SELECT $map.getColumns("r")
FROM $map.getTable("r")
JOIN gradebook_rubric gr ON gr.rubric_pk1 = r.pk1
WHERE gr.gradebook_pk1 = $gradebookColumnId
  AND r.deleted_ind = 'N'
